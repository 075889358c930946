/*
 * Static entry points that take an ad configuration, read its app ID and slot ID, log them, and
 * pass them to a new per-request object for the chosen ad format (splash, interstitial, banner,
 * native or reward video). Each call then runs showAd on that object at once. Every call builds a
 * fresh object, so these methods share no state between requests. Each object reports back through
 * the callback passed in and owns its own lifetime. The singleton field is read only by onCloseAd.
 */
package com.android.sdk.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;

/**
 * 广点通广告
 */
public class GDTAdMgr {

    /**
     * Created lazily by createInstance with double-checked locking; onCloseAd only tests it for
     * null.
     */
    private static GDTAdMgr sInstance = null;

    private GDTAdMgr() {
    }

    /**
     * 创建实例
     */
    private static void createInstance() {
        // The outer check skips the lock once the instance exists; the inner check, under the
        // class lock, stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (GDTAdMgr.class) {
                if (sInstance == null) {
                    sInstance = new GDTAdMgr();
                }
            }
        }
    }

    /**
     * 开屏广告
     * -> 仅支持传入一个Activity
     */
    public static void showSplashAd(
            Activity activity, SDKAdConfigInfoResp adResp, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<开屏>调用显示广点通广告信息接口:{}, {}", adResp.getAppId(), adResp.getAdsoltId());
        new GDTSplash(activity,adResp.getAppId(),adResp.getAdsoltId(),viewGroup,adCallback).showAd();
    }

    /**
     * 插屏广告
     * -> 仅支持传入一个Activity
     */
    public static void showInterstitialAd(
            Activity activity, SDKAdConfigInfoResp adResp, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<插屏>调用显示广点通广告信息接口:{}, {}", adResp.getAppId(), adResp.getAdsoltId());
        new GDTInterstitial(activity,adResp.getAppId(),adResp.getAdsoltId(),viewGroup,adCallback).showAd();
    }

    /**
     * 横幅广告
     * -> 仅支持传入一个Activity
     */
    public static void showBannerAd(
            Activity activity, SDKAdConfigInfoResp adResp, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<横幅>调用显示广点通广告信息接口:{}, {}", adResp.getAppId(), adResp.getAdsoltId());
        new GDTBanner(activity,adResp.getAppId(),adResp.getAdsoltId(),viewGroup,adCallback).showAd();
    }

    /**
     * 信息流广告
     * -> 仅支持传入一个Activity
     * -> 渲染类型为2时使用自渲染，否则使用模版
     */
    public static void showNativeAd(
            Activity activity, SDKAdConfigInfoResp adResp, ViewGroup viewGroup, SDKAdManager.AdCallback adCallback) {
        // A render type of exactly 2 selects GDTNative; any other value falls through to
        // GDTNativeTmp.
        if (adResp.getRenderType() == 2) {
            LogUtils.info("<信息流>调用显示广点通(自渲染)广告信息接口:{}, {}", adResp.getAppId(), adResp.getAdsoltId());
            new GDTNative(activity,adResp.getAppId(),adResp.getAdsoltId(),viewGroup,adCallback).showAd();
        } else {
            LogUtils.info("<信息流>调用显示广点通(模版)广告信息接口:{}, {}", adResp.getAppId(), adResp.getAdsoltId());
            new GDTNativeTmp(activity,adResp.getAppId(),adResp.getAdsoltId(),viewGroup,adCallback).showAd();
        }
    }


    /**
     * 【激励视频】
     * -> 仅支持传入一个Activity
     */
    public static void showGDTRewardVideo(Activity activity, SDKAdConfigInfoResp adResp, SDKAdManager.VideoCallback videoCallback) {
        // Unlike the other formats, this takes no container, reports through a VideoCallback
        // instead of an AdCallback, and logs nothing before the request.
        new GDTRewardVideo(activity,adResp.getAppId(),adResp.getAdsoltId(),videoCallback).showAd();
    }

    /**
     * 关闭广告
     */
    public static void onCloseAd(int event) {
        LogUtils.info("<广告>关闭广点通广告:{}", event);
        // Beyond logging, this only null-checks the singleton; the banner and interstitial objects
        // are not tracked here and release themselves from their own listeners.
        if (sInstance == null) return;
    }
}
