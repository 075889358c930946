/*
 * Routes ad requests for the bytedance open ad SDK to one display class per ad format, after
 * setting up that SDK once per process. Each public show method first calls createInstance with
 * the application context and the app id from the config response, so the first show call fixes
 * the app id for the whole process. The format classes then reach the shared TTAdManager through
 * getTTAdManager. Only interstitial objects are kept on the singleton, so that onCloseAd can
 * destroy them later; splash, banner, native and reward video objects are created and shown here
 * but not kept.
 */
package com.android.sdk.ad.tt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdMgr {
    /**
     * Obtained from TTAdSdk right after init and handed out by getTTAdManager, which the format
     * classes use to create ad loaders.
     */
    private TTAdManager mTTAdManager;
    private Context mContext;

    /**
     * Holds the latest interstitial of each render kind until onCloseAd with type 2 destroys and
     * clears it; each new show call overwrites the reference.
     */
    private TTInterstitial mTTInterstitial;
    private TTInterstitialTmp mTTInterstitialTmp;

    private static TTAdMgr sInstance;

    /**
     * Init runs before getAdManager so the manager comes from the initialised SDK; callers pass
     * the application context, so the singleton keeps no Activity.
     */
    private TTAdMgr(Context context, String appId) {
        mContext = context;
        TTAdSdk.init(mContext, buildConfig(appId));
        mTTAdManager = TTAdSdk.getAdManager();
        mTTAdManager.requestPermissionIfNecessary(mContext);
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both initialising the SDK. After the first call appId is
     * ignored, so a different app id in a later config has no effect.
     */
    private static void createInstance(Context context, String appId) {
        if (null == sInstance) {
            synchronized (TTAdMgr.class) {
                if (null == sInstance) {
                    sInstance = new TTAdMgr(context, appId);
                }
            }
        }
    }

    /**
     * appName is read from the host's app_name string resource through mContext, so mContext must
     * already be set, as the constructor does before calling this.
     */
    private TTAdConfig buildConfig(String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(mContext.getResources().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 3, 5)
                .supportMultiProcess(false)
                .build();
    }

    public static void showSplashAd(Activity activity, SDKAdConfigInfoResp adConfigInfoResp, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<开屏>调用显示穿山甲(自渲染)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
        createInstance(activity.getApplicationContext(), adConfigInfoResp.getAppId());
        new TTSplash(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback).showAd();
    }

    public static void showInterstitialAd(Activity activity, SDKAdConfigInfoResp adConfigInfoResp, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        createInstance(activity.getApplicationContext(), adConfigInfoResp.getAppId());
        // renderType 2 selects the self-rendered interstitial; any other value, including 0, takes
        // the template branch.
        if (adConfigInfoResp.getRenderType() == 2) {
            LogUtils.info("<插屏>调用显示穿山甲(自渲染)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            sInstance.mTTInterstitial = new TTInterstitial(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback);
            sInstance.mTTInterstitial.showAd();
        } else {
            LogUtils.info("<插屏>调用显示穿山甲(模版)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            sInstance.mTTInterstitialTmp = new TTInterstitialTmp(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback);
            sInstance.mTTInterstitialTmp.showAd();
        }
    }

    public static void showBannerAd(Activity activity, SDKAdConfigInfoResp adConfigInfoResp, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        createInstance(activity.getApplicationContext(), adConfigInfoResp.getAppId());
        // Same split as for interstitials: 2 is self-rendered and everything else is template.
        if (adConfigInfoResp.getRenderType() == 2) {
            LogUtils.info("<横幅>调用显示穿山甲(自渲染)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            new TTBanner(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback).showAd();
        } else {
            LogUtils.info("<横幅>调用显示穿山甲(模版)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            new TTBannerTmp(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback).showAd();
        }
    }

    public static void showNativeAd(Activity activity, SDKAdConfigInfoResp adConfigInfoResp, ViewGroup adContainerView, SDKAdManager.AdCallback adCallback) {
        createInstance(activity.getApplicationContext(), adConfigInfoResp.getAppId());
        if (adConfigInfoResp.getRenderType() == 2) {
            LogUtils.info("<信息流>调用显示穿山甲(自渲染)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            new TTNative(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback).showAd();
        } else {
            LogUtils.info("<信息流>调用显示穿山甲(模版)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
            new TTNativeTmp(activity, adConfigInfoResp.getAdsoltId(), adContainerView, adCallback).showAd();
        }
    }

    /**
     * Reward video takes a VideoCallback and no container view, and it has no template branch.
     */
    public static void showTTRewardVideo(Activity activity, SDKAdConfigInfoResp adConfigInfoResp, SDKAdManager.VideoCallback videoCallback) {
        LogUtils.info("<视频>调用显示穿山甲(自渲染)广告信息接口:{}, {}", adConfigInfoResp.getAppId(), adConfigInfoResp.getAdsoltId());
        createInstance(activity.getApplicationContext(), adConfigInfoResp.getAppId());
        new TTRewardVideo(activity, adConfigInfoResp.getAdsoltId(),videoCallback).showAd();
    }

    /**
     * Returns null until some show method has created the singleton, and the context argument is
     * never read; in that case the version log prints NULL instead of calling into the manager.
     */
    public static TTAdManager getTTAdManager(Context context) {
        LogUtils.error("<广告>穿山甲SDK版本:{}", (null != sInstance && null != sInstance.mTTAdManager) ? sInstance.mTTAdManager.getSDKVersion() : "NULL");
        return null != sInstance ? sInstance.mTTAdManager : null;
    }

    /**
     * Only type 2 does anything: it destroys both interstitial references and clears them, so a
     * repeated close finds nothing to release. A call made before any show call returns at the
     * null check.
     */
    public static void onCloseAd(int type) {
        LogUtils.info("<广告>关闭穿上甲广告:{}", type);
        if(null == sInstance) return;
        if (type == 2) {
            if (null != sInstance.mTTInterstitial) {
                sInstance.mTTInterstitial.onDestroy();
                sInstance.mTTInterstitial = null;
            }

            if (null != sInstance.mTTInterstitialTmp) {
                sInstance.mTTInterstitialTmp.onDestroy();
                sInstance.mTTInterstitialTmp = null;
            }
        }
    }
}
