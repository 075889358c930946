/*
 * Loads a Baidu interstitial and shows it as soon as it is ready, passing events to the caller's
 * callback. showAd creates the SDK object, attaches the listener and calls loadAd, and everything
 * after that happens in listener callbacks. Failure and dismissal call the private onDestroy,
 * which destroys the SDK object and clears all fields. The container is never given to the SDK; it
 * is only emptied on teardown.
 */
package com.android.sdk.ad.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.utils.LogUtils;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

/**
 * @desc : 百度插屏广告
 */
public class DBInterstitial {

    private Activity                mActivity;
    private String                  mAdId;
    private ViewGroup               mAdContainerView;
    private SDKAdManager.AdCallback mAdCallback;
    private InterstitialAd          mInterstitialAd;

    public DBInterstitial(Activity activity, String adId, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        mActivity = activity;
        mAdId = adId;
        mAdContainerView = adContainerView;
        mAdCallback = adCallback;
    }

    public void showAd() {
        LogUtils.info("<插屏>准备加载百度广告:{}", mAdId);
        mInterstitialAd = new InterstitialAd(mActivity, mAdId);
        mInterstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                //广告准备完成后立即展示
                LogUtils.info("<插屏>加载百度广告成功:{}", mActivity);
                // If the activity reference has already been cleared, the ad is released instead
                // of shown.
                if (null != mActivity) {
                    mInterstitialAd.showAd(mActivity);
                    // Success is reported with no view because the SDK presents the interstitial
                    // itself.
                    if (null != mAdCallback) mAdCallback.onShowSucc(null);
                } else {
                    onDestroy();
                }
            }

            @Override
            public void onAdPresent() {
                //广告曝光成功
                LogUtils.info("<插屏>百度广告展示.");
            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                LogUtils.info("<插屏>百度广告点击.");
                if (null != mAdCallback) mAdCallback.onClick(null);
                // On click the SDK object is destroyed, while the other fields stay until
                // dismissal or failure.
                if (null != mInterstitialAd) {
                    mInterstitialAd.destroy();
                }
            }

            @Override
            public void onAdDismissed() {
                LogUtils.info("<插屏>百度广告关闭.");
                if (null != mAdCallback) mAdCallback.onClose();
                onDestroy();
            }

            @Override
            public void onAdFailed(String reason) {
                LogUtils.error("<插屏>加载百度广告失败:{}", reason);
                // Every failure from the SDK is reported as a load failure with code -1.
                if (null != mAdCallback) mAdCallback.onLoadFail(-1, reason);
                onDestroy();
            }
        });
        //加载广告, 结果通过监听器回调
        mInterstitialAd.loadAd();
    }

    private void onDestroy() {
        if (null != mInterstitialAd) {
            LogUtils.info("<插屏>注销百度广告");
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mActivity = null;
        mAdId = null;
        if (null != mAdContainerView) {
            mAdContainerView.removeAllViews();
            mAdContainerView = null;
        }
        mAdCallback = null;
    }

}
