/*
 * Wraps a Mobgi splash ad. The constructor stores the activity, ids, container and callback, and
 * showAd creates a MobgiSplashAd that renders into the container and forwards each SDK event to
 * the shared AdCallback. A load reports the literal "SDK_0008", and a failure reports the error's
 * ordinal, or -1 when the error is null. onDestroy drops the references and empties the container,
 * so later SDK events find a null callback and report nothing.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.mobgi.MobgiAds;
import com.mobgi.MobgiAdsError;
import com.mobgi.MobgiSplashAd;
import com.mobgi.MobgiSplashAdListener;

/**
 * 乐逗开屏广告实现类.
 */
public class MobgiSplash {

    private Activity mActivity; // 广告上下文

    private String mAppId; // appId

    private String mAdId; // 广告位

    private ViewGroup mAdContainerView; // 广告容器

    private SDKAdManager.AdCallback mAdCallback; // 广告回调

    public MobgiSplash(Activity activity, String appId, String adId, ViewGroup adContainerView,
                       SDKAdManager.AdCallback adCallback) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mAdId = adId;
        this.mAdContainerView = adContainerView;
        this.mAdCallback = adCallback;
    }

    /**
     * 展示广告.
     */
    public void showAd() {
        // 创建开屏广告对象
        LogUtils.info("<开屏>调用展示乐逗广告接口:{}, {}", mAppId, mAdId);
        // The MobgiSplashAd instance is not stored, so this anonymous listener is the only link
        // from the SDK back to this object.
        new MobgiSplashAd(mActivity, mAdContainerView, mAdId, new MobgiSplashAdListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.info("<开屏>乐逗广告倒计时:{}", millisUntilFinished);
            }

            /**
             * 开屏广告加载完成.
             */
            @Override
            public void onAdsReady(String placementId) {
                LogUtils.info("<开屏>乐逗广告加载完成:{}", placementId);
                if (mAdCallback != null) {
                    // The literal is passed to onLoadSucc unchanged; the Sogou native path passes
                    // "SDK_0007" in the same place.
                    mAdCallback.onLoadSucc("SDK_0008");
                }
            }

            @Override
            public void onAdsPresent(String placementId) {
                LogUtils.info("<开屏>乐逗广告展示成功:{}", placementId);
                if (mAdCallback != null) {
                    // No view is handed over, because this class builds none of its own and only
                    // passes the container to the SDK.
                    mAdCallback.onShowSucc(null);
                }
            }

            @Override
            public void onAdsClick(String placementId) {
                LogUtils.info("<开屏>乐逗广告点击:{}", placementId);
                if (mAdCallback != null) {
                    mAdCallback.onClick(null);
                }
            }

            @Override
            public void onAdsDismissed(String placementId, MobgiAds.FinishState finishState) {
                // The finish state is ignored, so every dismissal reason maps to the same onClose
                // call.
                LogUtils.info("<开屏>乐逗广告关闭:{}", placementId);
                if (mAdCallback != null) {
                    mAdCallback.onClose();
                }
            }

            @Override
            public void onAdsFailure(String placementId, MobgiAdsError error, String msg) {
                LogUtils.error("<开屏>乐逗广告展示失败:{}, {}, {}", placementId, error != null ? error.name() : "NULL", msg);
                if (mAdCallback != null) {
                    // The numeric code is the enum's ordinal, so it follows the declaration order
                    // of MobgiAdsError; a null error gives -1.
                    mAdCallback.onShowFail(error != null ? error.ordinal() : -1, msg);
                }
            }
        });
    }

    /**
     * 销毁.
     */
    public void onDestroy() {
        LogUtils.error("<开屏>乐逗广告被销毁了");
        mActivity = null;
        mAdId = null;
        // Removing the children also removes whatever was placed in the container for this ad.
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }

}
