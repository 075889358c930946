/*
 * Shows a Baidu splash ad inside the given container and passes its events to the caller's
 * callback. Constructing SplashAd in showAd starts the request, and the listener then reports
 * present, click, failure or dismissal. Dismissal and failure both call onDestroy, which empties
 * the container and drops every reference, so an instance serves one splash only.
 */
package com.android.sdk.ad.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

/**
 * @desc : 百度开屏广告
 */
public class BaiDuSplash {

    private Activity                mActivity;
    private String                  mAdId;
    private ViewGroup               mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;

    public BaiDuSplash(Activity activity, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    public void showAd() {
        SplashAdListener splashAdListener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                LogUtils.info("<开屏>关闭百度开屏广告.");
                if (null != mAdCallback) mAdCallback.onClose();
                onDestroy();
            }

            @Override
            public void onAdFailed(String reason) {
                LogUtils.info("<开屏>展示百度开屏广告失败:{}", reason);
                if (null != mAdCallback) mAdCallback.onShowFail(-1, reason);
                onDestroy();
            }

            @Override
            public void onAdPresent() {
                LogUtils.info("<开屏>展示百度开屏广告成功.");
                // Reports the container itself as the shown view, since the SDK draws into it.
                if (null != mAdCallback) mAdCallback.onShowSucc(mAdContainerView);
            }

            @Override
            public void onAdClick() {
                LogUtils.info("<开屏>点击百度开屏广告.");
                if (null != mAdCallback) mAdCallback.onClick(null);
            }

        };
        boolean skipMode = true;
        // The SplashAd object is not kept; only its listener carries events back to this instance.
        new SplashAd(mActivity, mAdContainerView, splashAdListener, mAdId, skipMode);
    }

    public void onDestroy() {
        LogUtils.error("<开屏>百度广告被销毁了");
        mActivity = null;
        mAdId = null;
        if (null != mAdContainerView) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }

}
