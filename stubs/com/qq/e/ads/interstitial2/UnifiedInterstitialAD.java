/*
 * Stand-in (not part of the app) for the GDT ad SDK's UnifiedInterstitialAD: only what the gdt wrappers call.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import standin.sdk.StandInAds;

/** The ad shows in a dialog over the activity until it is closed or tapped away. */
public class UnifiedInterstitialAD {

    private final String mPosId;
    private UnifiedInterstitialADListener mListener;
    private Dialog mDialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (mListener == null) return;
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            } else {
                mListener.onADReceive();
            }
        });
    }

    public void show(Activity activity) {
        mDialog = StandInAds.showDialog(activity, "Interstitial ad " + mPosId,
                () -> {
                    if (mListener != null) mListener.onADExposure();
                },
                () -> {
                    if (mListener != null) mListener.onADClicked();
                },
                () -> {
                    if (mListener != null) mListener.onADClosed();
                });
        mListener.onADOpened();
    }

    public void close() {
        if (mDialog != null) mDialog.dismiss();
    }

    public void destroy() {
        mListener = null;
        close();
    }
}
