/*
 * Routes each ad request described by an SDKAdConfigInfoResp to a per-format Torch object, and
 * makes sure the Torch SDK is initialised first. Each static show method logs the app id and slot
 * id, calls createInstance with the application context and app id, then builds a new TorchSplash,
 * TorchBanne or TorchNative and calls showAd on it. The singleton exists to run TorchAd.initSdk
 * once per process, and its stored context is not read elsewhere in the file.
 */
package com.android.sdk.ad.torch;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ak.torch.shell.TorchAd;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.tt.TTAdMgr;

/***
 * 360 Ad manager class
 */

public class TorchAdMgr {
    /**
     * Set at most once, so app ids passed to later show calls never re-initialise the SDK.
     */
    private static TorchAdMgr sInstance;
    private Context mContext;

    private TorchAdMgr(Context ctx, String appId) {
        mContext = ctx;
        // Both debug flags follow LogUtils.DEBUG, so SDK logging is on exactly when this module's
        // debug logging is.
        TorchAd.initSdk(mContext, appId, LogUtils.DEBUG, LogUtils.DEBUG);
    }

    /***
     * 初始化实例对象
     */

    private static void createInstance(Context ctx, String appId) {
        // Double-checked creation: the outer check skips locking after the first call, and the
        // inner one keeps two racing threads from both initialising the SDK.
        if (sInstance == null) {
            synchronized (TTAdMgr.class) {
                if (sInstance == null) {
                    sInstance = new TorchAdMgr(ctx, appId);
                }
            }
        }
    }

    /***
     * 获取开屏广告
     */
    public static void showSplashAd(Activity act, SDKAdConfigInfoResp adConfigInfo,
                                    ViewGroup adContainerView,
                                    SDKAdManager.AdCallback cb) {
        LogUtils.info("<开屏>调用显示360广告信息接口:{}, {}", adConfigInfo.getAppId(), adConfigInfo.getAdsoltId());
        // The application context is passed rather than the activity, so the long-lived singleton
        // does not hold the activity.
        createInstance(act.getApplicationContext(), adConfigInfo.getAppId());
        new TorchSplash(act, adConfigInfo.getAppId(), adConfigInfo.getAdsoltId(), adContainerView, cb).showAd();
    }

    /***
     * 获取横幅
     */
    public static void showBannerAd(Activity act, SDKAdConfigInfoResp adConfigInfo,
                                    ViewGroup adContainerView,
                                    SDKAdManager.AdCallback cb) {
        LogUtils.info("<横幅>调用显示360广告信息接口:{}, {}", adConfigInfo.getAppId(), adConfigInfo.getAdsoltId());
        createInstance(act.getApplicationContext(), adConfigInfo.getAppId());
        new TorchBanne(act, adConfigInfo.getAppId(), adConfigInfo.getAdsoltId(), adContainerView, cb).showAd();
    }

    /***
     * 获取信息流
     */
    public static void showNativeAd(Activity act, SDKAdConfigInfoResp adConfigInfo,
                                    ViewGroup adContainerView,
                                    SDKAdManager.AdCallback cb) {
        createInstance(act.getApplicationContext(), adConfigInfo.getAppId());
        LogUtils.info("<信息流>调用显示360广告信息接口:{}, {}", adConfigInfo.getAppId(), adConfigInfo.getAdsoltId());
        new TorchNative(act, adConfigInfo.getAppId(), adConfigInfo.getAdsoltId(), adContainerView, cb).showAd();
    }
}
