/*
 * Requests and plays one rewarded video through the ad SDK, reporting to an
 * SDKAdManager.VideoCallback. showAd creates the video ad with a listener and, if the block is
 * already ready, shows it at once; otherwise the listener's onAdLoaded shows it. mIsDisplayed, set
 * on display, stops a later load callback from showing the ad again. Load failure, not being
 * ready, a play error and dismissal all end in onDestroy, which drops the references so later
 * callbacks report nothing.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.mobgi.MobgiVideoAd;

public class MobgiRewardVideo {

    private Activity mActivity;
    private String mAppId;
    private SDKAdManager.VideoCallback mVideoCallback;
    private MobgiVideoAd mMobgiVideoAd;

    private String mAdId;
    /**
     * Set once the SDK reports the ad as displayed and never cleared.
     */
    private boolean mIsDisplayed = false;

    public MobgiRewardVideo(Activity activity, String appId, String adId, SDKAdManager.VideoCallback videoCallback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mVideoCallback = videoCallback;
    }

    public void showAd(){
        LogUtils.info("<视频>开始请求乐逗激励视频广告:{}, {}", mAppId, mAdId);
        mMobgiVideoAd = new MobgiVideoAd(mActivity, new MobgiVideoAd.AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.info("<视频>乐逗激励视频广告加载完成:{}", mIsDisplayed);
                // Once the ad has been displayed, a later load event neither shows it again nor
                // releases the instance.
                if(mIsDisplayed) {
                    return;
                }
                // Being loaded but not ready for this block id ends the request, reporting a play
                // error to the caller.
                if (mMobgiVideoAd != null && mMobgiVideoAd.isReady(mAdId)) {
                    mMobgiVideoAd.show(mActivity, mAdId);
                } else {
                    if (mVideoCallback != null) {
                        mVideoCallback.onPlayError();
                    }
                    onDestroy();
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                LogUtils.error("<视频>乐逗激励视频广告加载失败:{}, {}", code, msg);
                if (mVideoCallback != null) {
                    mVideoCallback.onPlayError();
                }
                onDestroy();
            }

            @Override
            public void onAdDisplayed(String s) {
                LogUtils.info("<视频>乐逗激励视频广告展示成功.");
                mIsDisplayed = true;
            }

            @Override
            public void onAdClicked(String s) {
                LogUtils.info("<视频>乐逗激励视频广告点击.");
            }

            @Override
            public void onAdDismissed(String blockId, boolean rewarded) {
                LogUtils.info("<视频>乐逗激励视频广告关闭:{}, {}", blockId, rewarded);
                if (rewarded && mVideoCallback != null) {
                    // Only a dismissal whose boolean flag reports completion counts as completed
                    // and rewarded.
                    mVideoCallback.onPlayComplete();
                }
                // onRewardVerify always follows onPlayComplete; a dismissal with rewarded false
                // reports neither, so the caller receives no event for it.
                if (rewarded && mVideoCallback != null) {
                    mVideoCallback.onRewardVerify();
                }
                onDestroy();
            }

            @Override
            public void onAdError(String blockId, int code, String msg) {
                LogUtils.error("<视频>乐逗激励视频广告播放失败:{}, {}", code, msg);
                if (mVideoCallback != null) {
                    mVideoCallback.onPlayError();
                }
                onDestroy();
            }
        });

        // the ad may already be cached, in which case onAdLoaded is not awaited
        if(mMobgiVideoAd.isReady(mAdId)) {
            mMobgiVideoAd.show(mActivity, mAdId);
        }
    }

    /**
     * Nulls each reference directly without posting to the UI thread; a callback arriving
     * afterwards finds mVideoCallback null and reports nothing.
     */
    public void onDestroy(){
        LogUtils.error("<视频>乐逗激励视频广告被销毁了");
        mActivity = null;
        mAdId = null;
        mVideoCallback = null;
        mMobgiVideoAd = null;
    }

}
