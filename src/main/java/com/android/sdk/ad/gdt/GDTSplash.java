/*
 * Shows a GDT splash ad inside a caller-supplied container and turns the SDK's events into
 * AdCallback calls. Presentation maps to onShowSucc(null), dismissal to onClose, and no ad to
 * onLoadFail with the error code and message. The SplashAD created in showAd is not stored. Its
 * listener reads mAdCallback on each event, so once onDestroy clears the callback the events are
 * only logged. onDestroy also empties the container view.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 展示GDT开屏广告
 */
public class GDTSplash {
    private Activity mActivity;
    private String mAppId, mAdId;
    private ViewGroup mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;

    public GDTSplash(Activity activity, String appId, String adId, ViewGroup adContainerView,
                     SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAppId = appId;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    public void showAd() {
        LogUtils.info("<开屏>调用展示广点通广告接口:{}, {}", mAppId, mAdId);
        new SplashAD(mActivity, mAdContainerView, mAppId, mAdId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                LogUtils.info("<开屏>关闭广点通开屏广告.");
                if (mAdCallback != null) mAdCallback.onClose();
            }

            @Override
            public void onNoAD(AdError error) {
                LogUtils.error("<开屏>无广点通开屏广告:{}, {}",
                        error != null ? error.getErrorCode() : "NULL",
                        error != null ? error.getErrorMsg() : "NULL");
                // When the SDK gives no error object, the caller still gets a failure, with code
                // -1 and message "NULL".
                if (mAdCallback != null) mAdCallback.onLoadFail(error != null ? error.getErrorCode() : -1,
                        error != null ? error.getErrorMsg() : "NULL");
            }

            @Override
            public void onADPresent() {
                LogUtils.info("<开屏>展示广点通开屏广告.");
                if (mAdCallback != null) mAdCallback.onShowSucc(null);
            }

            @Override
            public void onADClicked() {
                LogUtils.info("<开屏>点击广点通开屏广告.");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // Milliseconds are rounded to whole seconds for the log; for example 4600 ms gives
                // 4.6 and is logged as 5.
                LogUtils.info("<开屏>广点通开屏广告倒计时:{} 秒", Math.round(millisUntilFinished / 1000f));
            }

            @Override
            public void onADExposure() {
                LogUtils.info("<开屏>曝光广点通开屏广告.");
            }
        });
    }

    public void onDestroy() {
        LogUtils.error("<开屏>广点通广告被销毁了");
        mActivity = null;
        mAdId = null;
        // Removes the ad's views from the container before dropping the reference; the null check
        // makes a repeated onDestroy safe to call.
        if (mAdContainerView != null) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }
}
