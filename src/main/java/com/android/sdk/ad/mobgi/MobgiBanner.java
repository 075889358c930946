/*
 * Loads one banner and shows it in the caller's container. The constructor saves its arguments and
 * the short side of the screen in pixels. showAd then takes off a margin, turns the width into dp,
 * asks the SDK for a banner of that width and 50 dp high, and loads it. If the banner is ready
 * once loaded, it is shown. Every final event (load failure, close, display error) goes to the
 * callback, then onDestroy releases all references.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.mobgi.MobgiBannerAd;
import com.mobgi.ads.api.AdSlot;

/**
 * 显示横幅广告
 */
public class MobgiBanner {
    // 上下文
    private Activity mActivity;
    // 对方接入平台应用ID
    private String mAppId;
    // 对方广告ID
    private String mAdId;
    // 装载广告的容器
    private ViewGroup mAdContainerView;
    // 广告事件回调接口
    private SDKAdManager.AdCallback mAdCallback;
    // Banner广告对象
    private MobgiBannerAd mMobgiBannerAd;

    // 实际的屏幕像素数。小-宽，大-高
    private int mScreenWidth;

    public MobgiBanner(Activity activity, String appId, String adId, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainer;
        mAdCallback = callback;

        // 广告可用宽度
        int[] arr = DeviceUtils.getScreenSize(mActivity.getApplicationContext());
        // The smaller of the two sides is the width in either orientation. For example, a
        // 1080x2340 screen gives 1080.
        mScreenWidth = Math.min(arr[0], arr[1]);

    }

    public void showAd() {
        // 加载广告可用的宽度
        mScreenWidth -= DeviceUtils.dip2px(mActivity.getApplicationContext(), 20.0f); // 页面参考边距

        // 屏幕dips宽度
        int screenWidthDips = DeviceUtils.px2dip(mActivity.getApplicationContext(), (float) mScreenWidth);

        LogUtils.info("<横幅>调用展示乐逗广告接口:{}, {}, {}", mAppId, mAdId, screenWidthDips);

        // The slot id becomes the block id. In the example above, the requested express size is
        // 340 x 50 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setBlockId(mAdId)
                .setExpressViewAcceptedSize(screenWidthDips, 50.0f)
                .build();

        // 创建广告对象
        mMobgiBannerAd = MobgiBannerAd.create(mActivity, adSlot);

        mMobgiBannerAd.loadAd(new MobgiBannerAd.AdLoadListener() {
            @Override
            public void onAdLoadFailed(String blockId, int errorCode, String errorMsg) {
                LogUtils.error("<横幅>加载乐逗广告失败:{}, {}, {}", blockId, errorCode, errorMsg);

                // 通知用户
                if (mAdCallback != null) mAdCallback.onLoadFail(errorCode, errorMsg);

                // Releasing after a failure leaves the wrapper with no activity, container or
                // callback.
                onDestroy();

            }

            @Override
            public void onAdLoaded(String blockId) {
                LogUtils.info("<横幅>加载乐逗广告成功:{}, {}", blockId, mMobgiBannerAd != null ? mMobgiBannerAd.isReady() : "NULL");

                // Readiness is checked again after the load. If the banner is not ready, the
                // caller gets error -1 and nothing is released.
                if (mMobgiBannerAd != null && mMobgiBannerAd.isReady()) {
                    mMobgiBannerAd.showAd(mAdContainerView, new MobgiBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(String blockId) {
                            LogUtils.info("<横幅>乐逗广告点击:{}", blockId);

                            if (mAdCallback != null) mAdCallback.onClick(null);

                        }

                        @Override
                        public void onAdDisplay(String blockId) {
                            LogUtils.info("<横幅>乐逗广告曝光成功:{}", blockId);

                            if (mAdCallback != null) mAdCallback.onShowSucc(null);

                        }

                        @Override
                        public void onAdClose(String blockId) {
                            LogUtils.info("<横幅>广点通广告关闭:{}", blockId);

                            if (mAdCallback != null) mAdCallback.onClose();

                            // Closing clears the container and drops the callback, so the SDK
                            // sends no further events to the caller.
                            onDestroy();

                        }

                        @Override
                        public void onAdError(String blockId, int errorCode, String errorMsg) {
                            LogUtils.error("<横幅>加载广点通广告失败:{}, {}, {}", blockId, errorCode, errorMsg);

                            if (mAdCallback != null) mAdCallback.onLoadFail(errorCode, errorMsg);

                            onDestroy();

                        }
                    });

                } else {
                    // 未知错误
                    if (mAdCallback != null) mAdCallback.onLoadFail(-1, "Ad isn't ready");

                }
            }
        });

    }

    /**
     * 注销乐逗广告占用资源
     */
    private void onDestroy() {
        LogUtils.info("<横幅>注销乐逗广告");

        // The SDK ad object is destroyed before its reference is dropped, so the SDK can free its
        // own resources.
        if (mMobgiBannerAd != null) {
            mMobgiBannerAd.destroy();
            mMobgiBannerAd = null;
        }

        // 主容器
        mActivity = null;
        mAdId = null;
        // removeAllViews takes every child out of the caller's container, not only the banner.
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }

        // Every event handler checks for a null callback, so events that come after this are
        // silently dropped.
        mAdCallback = null;

    }

}
