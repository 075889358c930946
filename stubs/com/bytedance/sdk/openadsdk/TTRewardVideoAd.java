/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTRewardVideoAd: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.sdk.StandInAds;

/** Showing plays the video at once to its end: shown, complete, rewarded, closed. */
public class TTRewardVideoAd {

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /** The stand-in downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        StandInAds.post(() -> {
            RewardAdInteractionListener listener = mListener;
            if (listener == null) return;
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, mSlot.mRewardAmount, mSlot.mRewardName);
            listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
