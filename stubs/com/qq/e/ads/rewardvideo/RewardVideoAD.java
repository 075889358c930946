/*
 * Stand-in (not part of the app) for the GDT ad SDK's RewardVideoAD: only what the gdt wrappers call.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import standin.sdk.StandInAds;

/** Showing plays the video at once to its end: shown, rewarded, complete, closed. */
public class RewardVideoAD {

    private final String mPosId;
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onError(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
                return;
            }
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    public void showAD() {
        StandInAds.post(() -> {
            mListener.onADShow();
            mListener.onADExpose();
            mListener.onReward();
            mListener.onVideoComplete();
            mListener.onADClose();
        });
    }
}
