/*
 * Loads a portrait reward video through the ad SDK and plays it full screen on the stored Activity
 * as soon as it loads, translating SDK events into VideoCallback calls. showAd starts the load;
 * onRewardVideoAdLoad binds the interaction and download listeners and then shows the ad. A load
 * error, a null ad, a playback error, a skip and closing the ad all run onDestroy, which nulls
 * every field. showAd needs the context these fields hold, so it must run before onDestroy.
 * Completion and a verified reward are reported as separate events.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.content.Context;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * <pre>
 * Class TTRewardVideo : 穿山甲激励视频
 * @Description 穿山甲激励视频
 * </pre>
 */
public class TTRewardVideo {

    /**
     * Application context taken from the activity and used to create the loader; the activity
     * itself is kept only to show the video.
     */
    private Context mContext; // 上下文
    private Activity mActivity; // 上下文
    private String mAdId; // 广告ID
    private SDKAdManager.VideoCallback mVideoCallback; // 广告回调
    /**
     * Set in bindListener from the loaded ad; onDestroy nulls it without calling anything on the
     * ad.
     */
    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * <pre>
     * @Description 构造激励视频广告
     * @Param Activity - 基类上下文
     * @Param adId - 广告ID
     * @Param VideoCallback - 广告回调
     * </pre>
     */
    public TTRewardVideo(Activity mActivity, String mAdId, SDKAdManager.VideoCallback mVideoCallback) {
        // mActivity must not be null, since its application context is read here.
        this.mContext = mActivity.getApplicationContext();
        this.mActivity = mActivity;
        this.mAdId = mAdId;
        this.mVideoCallback = mVideoCallback;
    }

    /**
     * <pre>
     * @Description 展示激励广告
     * @Param
     * @Return void
     * </pre>
     */
    public void showAd() {
        // A fresh loader is created for each call; the load is asynchronous and its outcome
        // arrives on the listener below.
        TTAdMgr.getTTAdManager(mContext).createAdNative(mContext).loadRewardVideoAd(
                new AdSlot.Builder()
                        .setCodeId(mAdId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("道具")
                        .setRewardAmount(1)
                        .setUserID("")
                        // 竖屏
                        .setOrientation(1)
                        .build(),
                new TTAdNative.RewardVideoAdListener() {
                    // A load error is reported as onPlayError, the same signal as a playback
                    // error, and then the instance is released.
                    @Override
                    public void onError(int code, String message) {
                        LogUtils.error("<视频>拉取穿山甲激励视频广告失败:{}, {}", code, message);
                        if (null != mVideoCallback) {
                            mVideoCallback.onPlayError();
                        }
                        onDestroy();
                    }
                    // Caching is only logged; playback already starts from onRewardVideoAdLoad
                    // without waiting for it.
                    @Override
                    public void onRewardVideoCached() {
                        LogUtils.info("<视频>穿山甲激励视频广告素材缓存成功.");
                    }
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // A null ad is treated as a load error. Otherwise listeners are bound
                        // first so events raised by showRewardVideoAd reach them.
                        LogUtils.error("<视频>拉取穿山甲激励视频广告成功:{}", ad);
                        if (null == ad) {
                            if (null != mVideoCallback) {
                                mVideoCallback.onPlayError();
                            }
                            onDestroy();
                            return;
                        }
                        // 绑定广告监听回调
                        bindListener(ad);
                        // 展示激励视频
                        ad.showRewardVideoAd(mActivity);
                    }
                });
    }

    /**
     * <pre>
     * @Description 绑定广告监听回调
     * @Param TTRewardVideoAd - 穿山甲激励广告
     * @Return void
     * </pre>
     */
    private void bindListener(TTRewardVideoAd mTTRewardVideoAd) {
        // 广告实例对象
        this.mTTRewardVideoAd = mTTRewardVideoAd;
        // 视频展示回调交互
        this.mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.info("<视频>穿山甲激励视频广告展示成功.");
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtils.info("<视频>穿山甲激励视频广告点击.");
            }

            @Override
            public void onAdClose() {
                // Closing sends no VideoCallback event and only releases the instance. Callers
                // learn of completion, reward or skip from the other events, which must fire
                // before this to be delivered.
                LogUtils.info("<视频>穿山甲激励视频广告关闭.");
                onDestroy();
            }

            @Override
            public void onVideoComplete() {
                // Completion is reported without releasing anything; the instance stays live until
                // close, skip or error.
                LogUtils.info("<视频>穿山甲激励视频广告播放完成.");
                if(null != mVideoCallback) {
                    mVideoCallback.onPlayComplete();
                }
            }

            @Override
            public void onVideoError() {
                LogUtils.error("<视频>穿山甲激励视频广告播放错误.");
                if(null != mVideoCallback) {
                    mVideoCallback.onPlayError();
                }
                onDestroy();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // Only a verified reward is forwarded. The amount and name are logged but not
                // passed to the callback.
                LogUtils.error("<视频>穿山甲激励视频广告触发奖励:" + rewardVerify + ", " + rewardAmount + ", " + rewardName);
                if(rewardVerify && null != mVideoCallback) {
                    mVideoCallback.onRewardVerify();
                }
            }

            @Override
            public void onSkippedVideo() {
                // After a skip, a later close finds the fields already null. onDestroy tolerates
                // that because it only assigns null.
                LogUtils.info("<视频>穿山甲激励视频广告跳过播放.");
                if(null != mVideoCallback) {
                    mVideoCallback.onPlayCancel();
                }
                onDestroy();
            }
        });
        // 视频下载回调交互
        this.mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            // Download progress and state changes are logged only.
            @Override
            public void onIdle() {
                LogUtils.info("<视频>穿山甲激励视频广告下载空闲.");
            }
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.info("<视频>穿山甲激励视频广告下载中{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.info("<视频>穿山甲激励视频广告下载暂停{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtils.error("<视频>穿山甲激励视频广告下载失败:{}, {}, {}, {}", totalBytes, currBytes, fileName, appName);
            }
            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtils.info("<视频>穿山甲激励视频广告安装完成:{}, {}", fileName, appName);
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtils.info("<视频>穿山甲激励视频广告下载完成:{}, {}, {}", totalBytes, fileName, appName);
            }
        });
    }

    /**
     * <pre>
     * @Description 资源回收
     * @Param
     * @Return void
     * </pre>
     */
    public void onDestroy() {
        // Only drops references and does not touch the SDK ad object. Repeated calls have no
        // further effect.
        LogUtils.error("<视频>穿山甲激励视频广告被销毁了");
        mContext = null;
        mActivity = null;
        mAdId = null;
        mVideoCallback = null;
        mTTRewardVideoAd = null;
    }
}
