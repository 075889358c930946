/*
 * Shows one interstitial ad after waiting for both the SDK and the ad. A background task checks
 * every 500 ms, for about 5 s, that SDK setup has succeeded and that the ad for the slot is ready.
 * Once it is, showing moves to the main thread, and the SDK's click, display, dismiss and error
 * events go to the callback. Dismiss and error also release the wrapper's state. If the ad is
 * never ready, the caller gets error -1, with the reason "not init" or "not ready".
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.mobgi.MobgiInterstitialAd;

/**
 * 显示插屏广告
 */
public class MobgiInterstitial {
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
    // 广告对象
    private MobgiInterstitialAd mMobgiInterstitialAd;

    public MobgiInterstitial(Activity activity, String appId, String adId, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainer;
        mAdCallback = callback;

    }

    public void showAd() {
        LogUtils.info("<插屏>准备加载乐逗广告:{}, {}", mAppId, mAdId);

        // 检查广告是否准备好了
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {

                // 等待5s
                boolean pullFlag = false;
                // i counts time in 500 ms steps, so there are at most 10 rounds (i = 0 to 4500).
                // After the round that sets pullFlag, the loop stops.
                for (int i = 0; i < 5000 && !pullFlag; i += 500) {

                    if (MobgiAdMgr.isInitOK()) {
                        // The ad object is created only after setup has succeeded, and only once.
                        // Later rounds reuse it.
                        if (mMobgiInterstitialAd == null)
                            mMobgiInterstitialAd = new MobgiInterstitialAd(mActivity);

                        // 如果没准备好就进入下次循环
                        if (mMobgiInterstitialAd.isReady(mAdId)) {
                            pullFlag = true;

                            // 广告拉取成功

                            // 在主线程中显示广告
                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    mMobgiInterstitialAd.show(mActivity, mAdId, new MobgiInterstitialAd.AdInteractionListener() {
                                        @Override
                                        public void onAdClicked() {
                                            LogUtils.info("<插屏>乐逗广告点击.");

                                            if (mAdCallback != null) mAdCallback.onClick(null);

                                        }

                                        @Override
                                        public void onAdDisplayed() {
                                            LogUtils.info("<插屏>乐逗广告展示成功:{}", mActivity);

                                            if (mAdCallback != null) mAdCallback.onShowSucc(null);

                                        }

                                        @Override
                                        public void onAdDismissed() {
                                            LogUtils.info("<插屏>乐逗广告关闭.");

                                            if (mAdCallback != null) mAdCallback.onClose();

                                            onDestroy();

                                        }

                                        @Override
                                        public void onAdError(int errorCode, String errorMsg) {
                                            LogUtils.error("<插屏>加载乐逗广告失败:{}, {}", errorCode, errorMsg);

                                            if (mAdCallback != null) mAdCallback.onLoadFail(errorCode, errorMsg);

                                            onDestroy();

                                        }
                                    });

                                }
                            });

                        }

                    }

                    try {
                        // The sleep also runs in the round that succeeded, so the task ends about
                        // 500 ms after posting the show. Any exception from the sleep, such as an
                        // interrupt, is ignored and only cuts that wait short.
                        Thread.sleep(500);

                    } catch (Throwable e) {
                        // 忽略
                    } // ------------- try语句结束

                } // ------------- for循环查看广告是否准备好代码结束

                // The reason text depends on the state when time runs out. If setup never
                // succeeded, the caller sees "not init". If it succeeded but the ad never became
                // ready, the caller sees "not ready".
                if (!pullFlag) {
                    // 未知错误
                    if (mAdCallback != null)
                        mAdCallback.onLoadFail(-1, MobgiAdMgr.isInitOK() ? "not ready" : "not init");

                    LogUtils.error("<插屏>加载乐逗广告失败:{}, {}, {}", mAppId, mAdId, MobgiAdMgr.isInitOK());

                    return;
                }

            }
        });

    }

    /**
     * 注销乐逗广告占用资源
     */
    private void onDestroy() {
        LogUtils.info("<插屏>注销乐逗广告");

        // 主容器
        mActivity = null;
        mAdId = null;
        // The container was never handed to the SDK here, yet all of its child views are still
        // removed.
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }

        // Each event handler checks for a null callback, so events that arrive after release are
        // dropped.
        mAdCallback = null;

    }

}
