/*
 * Static entry points that send a Baidu splash, interstitial or native feed request to a one-shot
 * helper object. Each show method logs the app id and slot id from the config. It then calls init
 * so the Baidu app id is set before the helper makes its request. The singleton's constructor runs
 * once per process, so the splash video cache limit is applied once, while the app id is set on
 * every call. Results reach the caller only through the passed AdCallback.
 */
package com.android.sdk.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;

/**
 * @desc : 百度广告统一管理类
 */
public class BaiDuAdMgr {

    /**
     * Never read; it only marks that the one-time constructor has already run.
     */
    private static BaiDuAdMgr sInstance;

    /**
     * Private so only init creates it, which keeps the 50 MB splash cache limit to a single call.
     */
    private BaiDuAdMgr() {
        //设置开屏广告缓存大小
        SplashAd.setMaxVideoCacheCapacityMb(50);
    }

    /**
     * 初始化百度广告
     *
     * @param context       Context对象
     * @param adAppId       百度广告的AppId
     */
    public static void init(Context context, String adAppId) {
        // A null context or empty app id returns before touching the SDK, so the singleton is not
        // created either.
        if (null == context || TextUtils.isEmpty(adAppId)) return;

        //初始化百度广告
        AdView.setAppSid(context, adAppId);

        // The second check inside the lock lets at most one instance be built when several first
        // calls race.
        if (null == sInstance) {
            synchronized (BaiDuAdMgr.class) {
                if (null == sInstance) {
                    sInstance = new BaiDuAdMgr();
                }
            }
        }
    }

    /**
     * 显示百度开屏广告
     *
     * @param activity        Activity对象
     * @param adConfig        广告配置信息
     * @param splashContainer 开屏广告View容器
     * @param adCallback      广告事件回调
     */
    public static void showSplashAd(Activity activity, SDKAdConfigInfoResp adConfig, ViewGroup splashContainer, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<开屏>调用显示百度广告信息接口:{}, {}", adConfig.getAppId(), adConfig.getAdsoltId());

        //初始化百度广告
        init(activity.getApplicationContext(), adConfig.getAppId());

        // A new helper per call; it holds the container and callback until the ad ends or fails.
        BaiDuSplash baiDuSplash = new BaiDuSplash(activity, adConfig.getAdsoltId(), splashContainer, adCallback);
        baiDuSplash.showAd();
    }

    /**
     * 显示百度插屏广告
     *
     * @param activity   Activity对象
     * @param adConfig   广告配置信息
     * @param dbiRoot    插屏广告View容器
     * @param adCallback 广告事件回调
     */
    public static void showInterstitialAd(Activity activity, SDKAdConfigInfoResp adConfig, ViewGroup dbiRoot, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<插屏>调用显示百度广告信息接口:{}, {}", adConfig.getAppId(), adConfig.getAdsoltId());

        //初始化百度广告
        init(activity.getApplicationContext(), adConfig.getAppId());

        DBInterstitial dbInterstitial = new DBInterstitial(activity, adConfig.getAdsoltId(), dbiRoot, adCallback);
        dbInterstitial.showAd();
    }

    /**
     * 显示百度信息流广告
     *
     * @param context      Context对象
     * @param adConfig     广告配置信息
     * @param nativeParent 信息流广告View容器
     * @param adCallback   广告事件回调
     */
    public static void showNativeAd(Context context, SDKAdConfigInfoResp adConfig, ViewGroup nativeParent, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<信息流>调用显示百度广告信息接口:{}, {}", adConfig.getAppId(), adConfig.getAdsoltId());

        //初始化百度广告
        init(context, adConfig.getAppId());

        BaiDuNative baiDuNative = new BaiDuNative(context, adConfig.getAdsoltId(), nativeParent, adCallback);
        baiDuNative.showAd();
    }

}
