/*
 * Stand-in (not part of the app) for the Baidu ad SDK's InterstitialAd: only what the baidu wrappers call.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import standin.sdk.StandInAds;

/** The ad shows in a dialog over the activity until it is dismissed. */
public class InterstitialAd {

    private final String mAdId;
    private InterstitialAdListener mListener;
    private Dialog mDialog;

    public InterstitialAd(Activity activity, String adId) {
        mAdId = adId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        StandInAds.post(() -> {
            if (mListener == null) return;
            if (TextUtils.isEmpty(mAdId)) {
                mListener.onAdFailed(StandInAds.NO_SLOT_MSG);
            } else {
                mListener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        mDialog = StandInAds.showDialog(activity, "Interstitial ad " + mAdId,
                () -> {
                    if (mListener != null) mListener.onAdPresent();
                },
                () -> {
                    if (mListener != null) mListener.onAdClick(this);
                },
                () -> {
                    if (mListener != null) mListener.onAdDismissed();
                });
    }

    public void destroy() {
        mListener = null;
        if (mDialog != null) mDialog.dismiss();
    }
}
