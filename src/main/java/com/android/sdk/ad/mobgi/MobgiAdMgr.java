/*
 * Routes each ad format to its own wrapper class and holds the one shared SDK instance for them
 * all. Every show method first makes sure that instance exists, using the app id from that call,
 * then builds a wrapper from the slot config and calls its showAd. SDK setup finishes later, on
 * its own: the init callback writes mInitFlag, and isInitOK reads it, so a wrapper can wait on it.
 * The interstitial wrapper polls isInitOK before it creates its ad object.
 */
package com.android.sdk.ad.mobgi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.mobgi.MobgiAds;

/**
 * 中介广告交互入口
 */
public class MobgiAdMgr {
    /**
     * Stays null until the first show call, then holds the one instance for the whole process.
     */
    private static MobgiAdMgr sInstance;

    // 初始化乐逗SDK标识
    private int mInitFlag; // 0-无结果 1-成功 2-失败

    /**
     * Starts SDK setup and returns before it has a result, so mInitFlag stays 0 until one of the
     * two callbacks below runs.
     */
    private MobgiAdMgr(Context context, final String appId) {
        MobgiAds.init(context, appId, new MobgiAds.InitCallback() {
            @Override
            public void onSuccess() {
                LogUtils.info("<广告>初始化乐逗SDK成功:{}", appId);

                // After this, isInitOK returns true and waiting wrappers can go on.
                mInitFlag = 1;

            }

            @Override
            public void onError(Throwable exception) {
                LogUtils.info("<广告>初始化乐逗SDK失败:{}, {}", appId, exception);

                // A failure is kept as 2. sInstance is already set, so later createInstance calls
                // never build a new instance and never start setup again.
                mInitFlag = 2;
            }
        });
    }

    /**
     * 初始化乐逗实例
     */
    private static void createInstance(Context context, String appId) {
        // The check runs again inside the lock so that two threads calling at the same moment
        // build only one instance. Only the first call's appId is used: a call with app id A
        // followed by one with B still leaves the SDK set up with A.
        if (sInstance == null) {
            synchronized (MobgiAdMgr.class) {
                if (sInstance == null) {
                    sInstance = new MobgiAdMgr(context, appId);
                }
            }
        }
    }

    /**
     * 显示开屏广告
     */
    public static void showSplashAd(Activity activity, SDKAdConfigInfoResp adInfo, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        LogUtils.info("<开屏>调用显示乐逗广告信息接口:{}, {}", adInfo.getAppId(), adInfo.getAdsoltId());

        // The application context, not the activity, goes to the instance that lives in the static
        // field.
        MobgiAdMgr.createInstance(activity.getApplicationContext(), adInfo.getAppId());

        MobgiSplash splash = new MobgiSplash(activity, adInfo.getAppId(), adInfo.getAdsoltId(), adContainer, callback);

        splash.showAd();

    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd(Activity activity, SDKAdConfigInfoResp adInfo, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        LogUtils.info("<插屏>调用显示乐逗广告信息接口:{}, {}", adInfo.getAppId(), adInfo.getAdsoltId());

        MobgiAdMgr.createInstance(activity.getApplicationContext(), adInfo.getAppId());

        MobgiInterstitial interstitial = new MobgiInterstitial(activity, adInfo.getAppId(), adInfo.getAdsoltId()
                , adContainer, callback);

        interstitial.showAd();

    }

    /**
     * 显示Banner广告
     */
    public static void showBannerAd(Activity activity, SDKAdConfigInfoResp adInfo, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        LogUtils.info("<横幅>调用显示乐逗广告信息接口:{}, {}", adInfo.getAppId(), adInfo.getAdsoltId());

        MobgiAdMgr.createInstance(activity.getApplicationContext(), adInfo.getAppId());

        MobgiBanner mobgiBanner = new MobgiBanner(activity, adInfo.getAppId(), adInfo.getAdsoltId()
                , adContainer, callback);

        mobgiBanner.showAd();

    }

    /**
     * 显示信息流广告
     */
    public static void showNativeAd(Activity activity, SDKAdConfigInfoResp adInfo, ViewGroup adContainer
            , SDKAdManager.AdCallback callback) {
        MobgiAdMgr.createInstance(activity.getApplicationContext(), adInfo.getAppId());

        // A render type of 2 picks the self-rendered wrapper. Any other value, including 0, picks
        // the template wrapper.
        if (adInfo.getRenderType() == 2) { // 自渲染
            LogUtils.info("<信息流>调用显示乐逗(自渲染)广告信息接口:{}, {}", adInfo.getAppId()
                    , adInfo.getAdsoltId());

            MobgiNative mobgiNative = new MobgiNative(activity, adInfo.getAppId(), adInfo.getAdsoltId()
                    , adContainer, callback);
            mobgiNative.showAd();

        } else {
            LogUtils.info("<信息流>调用显示乐逗(模版)广告信息接口:{}, {}", adInfo.getAppId()
                    , adInfo.getAdsoltId());

            MobgiNativeTmp mobgiNativeTmp = new MobgiNativeTmp(activity, adInfo.getAppId(), adInfo.getAdsoltId()
                    , adContainer, callback);
            mobgiNativeTmp.showAd();

        }
    }

    /**
     * 显示激励视频广告
     */
    public static void showMobgiRewardVideo(Activity activity, SDKAdConfigInfoResp adInfo
            , SDKAdManager.VideoCallback callback) {
        MobgiAdMgr.createInstance(activity.getApplicationContext(), adInfo.getAppId());

        MobgiRewardVideo rewardVideo = new MobgiRewardVideo(activity, adInfo.getAppId(), adInfo.getAdsoltId()
                , callback);

        rewardVideo.showAd();

    }

    /**
     * 是否初始化成功
     */
    public static boolean isInitOK() {
        // Returns false before the first show call, while setup is still pending, and after setup
        // has failed.
        return sInstance != null && sInstance.mInitFlag == 1;
    }

    /**
     * 通知关闭广告
     */
    public static void onCloseAd(int adType) {
        LogUtils.info("<广告>关闭乐逗广告:{}", adType);

        if (sInstance == null) return;

    }

}
