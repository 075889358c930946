/*
 * Loads a Kuaishou rewarded video for one ad slot and plays it in the given activity, reporting
 * reward and failures to the caller's VideoCallback. showAd requests ads for a scene built from
 * the slot id. When they load, the first ad is taken, checked, given an interaction listener and
 * shown. A load error, an unusable ad, a playback error or dismissal of the page each end in
 * onDestroy. onDestroy drops the activity, callback and ad, so events arriving afterwards only
 * log. Unlike GDTRewardVideo, the end of playback is not forwarded to onPlayComplete.
 */
package com.android.sdk.ad.ks;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.video.VideoPlayConfig;

import java.util.List;

/**
 * 展示快手激励视频广告
 */

public class KSRewardVideo {

    private String mAppId, mAdId;
    private int mRenderType;
    private Activity mActivity;
    private KsRewardVideoAd mKsRewardVideoAd;
    private SDKAdManager.VideoCallback mVideoCallback;

    public KSRewardVideo(Activity activity, String appId, String adId, int renderType,
                         SDKAdManager.VideoCallback videoCallback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mRenderType = renderType;
        mVideoCallback = videoCallback;
    }

    public void showAd() {
        LogUtils.info("<视频>开始请求快手激励视频广告:{}, {}", mAppId, mAdId);
        // The slot id string is converted with toLong, with 0 passed as the default value.
        AdScene scene = new AdScene(StringUtils.toLong(mAdId, 0L));
        KsAdSDK.getAdManager().loadRewardVideoAd(scene, new IAdRequestManager.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.error("<视频>快手激励视频广告加载失败:{}, {}", errorCode, errorMsg);
                if (mVideoCallback != null) mVideoCallback.onPlayError();
                onDestroy();
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> ads) {
                LogUtils.info("<视频>快手激励视频广告加载完成:{}",
                        ads != null && !ads.isEmpty() ? ads.size() : "NULL");
                // Only the first ad is used; a null or empty list leaves the field null, which the
                // next check treats as a failure.
                mKsRewardVideoAd = ads != null && !ads.isEmpty() ? ads.get(0) : null;
                // A missing or disabled ad ends here with onPlayError sent to the caller.
                if (mKsRewardVideoAd == null || !mKsRewardVideoAd.isAdEnable()) {
                    LogUtils.error("<SDK><快手>激励视频广告, " +
                            "拉取的广告信息不可用:" + (mKsRewardVideoAd != null ?
                            mKsRewardVideoAd.isAdEnable() : "NULL"));
                    if (mVideoCallback != null) mVideoCallback.onPlayError();
                    onDestroy();
                    return;
                }
                // The interaction listener is attached before showRewardVideoAd, so it is already
                // in place when playback begins.
                bindListener();
                mKsRewardVideoAd.showRewardVideoAd(mActivity, getVideoPlayConfig());
            }
        });
    }

    /**
     * Render type 4 asks for landscape playback; any other value returns null, and that null is
     * passed to showRewardVideoAd.
     */
    private VideoPlayConfig getVideoPlayConfig() {
        VideoPlayConfig playConfig = null;
        if (mRenderType == 4)
            playConfig = new VideoPlayConfig.Builder().showLandscape(true).build();
        return playConfig;
    }

    private void bindListener() {
        mKsRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.info("<视频>快手激励视频广告点击.");
            }

            @Override
            public void onPageDismiss() {
                LogUtils.info("<视频>快手激励视频广告关闭.");
                onDestroy();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                LogUtils.error("<视频>快手激励视频广告播放失败:{}, {}", code, extra);
                // The error is reported before onDestroy, which would otherwise null the callback
                // first and lose it.
                if (mVideoCallback != null) mVideoCallback.onPlayError();
                onDestroy();
            }

            @Override
            public void onVideoPlayEnd() {
                // Playback end is only logged here; the reward is delivered separately through
                // onRewardVerify.
                LogUtils.info("<视频>快手激励视频广告播放完成.");
            }

            @Override
            public void onVideoPlayStart() {
                LogUtils.info("<视频>快手激励视频广告播放开始.");
            }

            @Override
            public void onRewardVerify() {
                LogUtils.info("<视频>快手激励视频广告触发奖励.");
                if (mVideoCallback != null) mVideoCallback.onRewardVerify();
            }
        });
    }

    /**
     * Clears the references so that listener events arriving later have nothing to act on;
     * repeated calls only log again.
     */
    public void onDestroy() {
        LogUtils.error("<视频>快手激励视频广告被销毁了");
        mActivity = null;
        mAdId = null;
        mVideoCallback = null;
        mKsRewardVideoAd = null;
    }
}
