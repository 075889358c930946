/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiVideoAd: only what the mobgi wrappers call.
 */
package com.mobgi;

import android.app.Activity;
import android.text.TextUtils;

import standin.sdk.StandInAds;

/** Loads once made; showing plays the video at once to its end: displayed, then dismissed rewarded. */
public class MobgiVideoAd {

    private final AdListener mListener;
    private boolean mLoaded;

    public MobgiVideoAd(Activity activity, AdListener listener) {
        mListener = listener;
        StandInAds.post(() -> {
            mLoaded = true;
            mListener.onAdLoaded();
        });
    }

    public boolean isReady(String blockId) {
        return mLoaded && !TextUtils.isEmpty(blockId);
    }

    public void show(Activity activity, final String blockId) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(blockId)) {
                mListener.onAdError(blockId, StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG);
                return;
            }
            mListener.onAdDisplayed(blockId);
            mListener.onAdDismissed(blockId, true);
        });
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdLoadFailed(int code, String msg);

        void onAdDisplayed(String blockId);

        void onAdClicked(String blockId);

        void onAdDismissed(String blockId, boolean rewarded);

        void onAdError(String blockId, int code, String msg);
    }
}
