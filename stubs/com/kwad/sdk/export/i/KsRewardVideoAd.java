/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's KsRewardVideoAd: only what the ks wrappers call.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;

import com.kwad.sdk.video.VideoPlayConfig;

import standin.sdk.StandInAds;

/** Showing plays the video at once to its end: started, ended, rewarded, page dismissed. */
public class KsRewardVideoAd {

    private final long mPosId;
    private RewardAdInteractionListener mListener;

    /** The stand-in's own: made by its ad manager. */
    public KsRewardVideoAd(long posId) {
        mPosId = posId;
    }

    public boolean isAdEnable() {
        return mPosId != 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, VideoPlayConfig config) {
        StandInAds.post(() -> {
            RewardAdInteractionListener listener = mListener;
            if (listener == null) return;
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
            listener.onPageDismiss();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
