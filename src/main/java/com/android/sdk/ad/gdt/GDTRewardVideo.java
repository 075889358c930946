/*
 * Requests a GDT rewarded video and shows it as soon as loading finishes, passing reward,
 * completion and error events to the caller's VideoCallback. showAd builds a RewardVideoAD with an
 * anonymous listener and then starts loading. The listener reads the instance fields each time an
 * event arrives. After onDestroy clears those fields, later events only log. Closing the ad or a
 * load error both end in onDestroy.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.content.Context;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 展示GDT激励视频广告
 */
public class GDTRewardVideo {
    private Context mContext;
    private String mAppId, mAdId;
    private SDKAdManager.VideoCallback mVideoCallback;
    private RewardVideoAD mRewardVideoAD;

    public GDTRewardVideo(Activity activity, String appId, String adId, SDKAdManager.VideoCallback videoCallback) {
        // Only the application context is kept, so this object does not hold a reference to the
        // Activity.
        mContext = activity.getApplicationContext();
        mAppId = appId;
        mAdId = adId;
        mVideoCallback = videoCallback;
    }

    public void showAd() {
        LogUtils.info("<视频>开始请求广点通激励视频广告:{}, {}", mAppId, mAdId);
        mRewardVideoAD = new RewardVideoAD(mContext, mAppId, mAdId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtils.info("<视频>广点通激励视频广告加载完成.");
                // A null field here means onDestroy ran before loading finished, so the ad is not
                // shown.
                if(mRewardVideoAD != null)
                    mRewardVideoAD.showAD();
                else
                    onDestroy();
            }

            @Override
            public void onVideoCached() {
                LogUtils.info("<视频>广点通激励视频广告素材缓存成功.");
            }

            @Override
            public void onADShow() {
                LogUtils.info("<视频>广点通激励视频广告展示成功.");
            }

            @Override
            public void onADExpose() {
                LogUtils.info("<视频>广点通激励视频广告曝光成功.");
            }

            @Override
            public void onReward() {
                LogUtils.info("<视频>广点通激励视频广告触发奖励.");
                if(mVideoCallback != null) mVideoCallback.onRewardVerify();
            }

            @Override
            public void onADClick() {
                LogUtils.info("<视频>广点通激励视频广告点击.");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.info("<视频>广点通激励视频广告播放完成.");
                if(mVideoCallback != null) mVideoCallback.onPlayComplete();
            }

            @Override
            public void onADClose() {
                LogUtils.info("<视频>广点通激励视频广告关闭.");
                onDestroy();
            }

            @Override
            public void onError(AdError error) {
                LogUtils.error("<视频>广点通激励视频广告加载失败:{}, {}",
                        error != null ? error.getErrorCode() : "NULL",
                        error != null ? error.getErrorMsg() : "NULL");
                // The error is reported before onDestroy because onDestroy nulls mVideoCallback;
                // in the reverse order the caller would never hear of the failure.
                if (mVideoCallback != null) mVideoCallback.onPlayError();
                onDestroy();
            }
        });
        // Loading starts only after mRewardVideoAD is assigned, because onADLoad reads that field
        // to show the ad.
        mRewardVideoAD.loadAD();
    }

    /**
     * Drops the references so that any listener event arriving afterwards finds null fields and
     * does nothing beyond logging; calling it twice is harmless.
     */
    public void onDestroy() {
        LogUtils.error("<视频>广点通激励视频广告被销毁了");
        mContext = null;
        mAdId = null;
        mVideoCallback = null;
        mRewardVideoAD = null;
    }
}
