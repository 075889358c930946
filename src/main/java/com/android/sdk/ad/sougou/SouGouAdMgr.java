/*
 * Static entry point for Sogou feed ads. showNativeAd first makes sure AdClient has been
 * initialised, through a lazily created singleton whose constructor calls AdClient.init. It then
 * builds a fresh SouGouNative for each call. The touch, scroll and destroy methods forward
 * straight to AdClient's static methods and need no instance.
 */
package com.android.sdk.ad.sougou;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.evrovan.feedads.api.AdClient;

/**
 * 搜狗广告管理类.
 */
public class SouGouAdMgr {

    /**
     * Only ever tested against null; its job is to make AdClient.init run a single time.
     */
    private static SouGouAdMgr sInstance = null; // 单例对象

    /**
     * 构造函数.
     * @param context 上下文
     */
    private SouGouAdMgr(Context context) {
        // Receives the application context from showNativeAd, so the singleton holds no activity.
        AdClient.init(context);
    }

    /**
     * 单例对象.
     * @param context 上下文
     */
    private static void createInstance(Context context) {
        // With a null context nothing is created, and a later call with a real context can still
        // initialise.
        if (context == null) {
            return;
        }
        // The outer check skips locking once created; the inner check stops two threads that both
        // saw null from calling init twice.
        if (sInstance == null) {
            synchronized (SouGouAdMgr.class) {
                if (sInstance == null) {
                    sInstance = new SouGouAdMgr(context);
                }
            }
        }
    }

    /**
     * 展示搜狗信息流广告.
     * @param activity 上下文
     * @param adConfigInfo 广告配置信息
     * @param adContainerView 广告展示容器
     * @param adCallback 广告回调
     */
    public static void showNativeAd(Activity activity, SDKAdConfigInfoResp adConfigInfo, ViewGroup adContainerView,
            SDKAdManager.AdCallback adCallback) {
        LogUtils.info("<信息流>调用显示搜狗广告信息接口:{}, {}", adConfigInfo.getAppId(), adConfigInfo.getAdsoltId());
        createInstance(activity.getApplicationContext());
        new SouGouNative(activity, adConfigInfo.getAppId(), adConfigInfo.getAdsoltId(), adContainerView, adCallback).showAd();
    }

    /**
     * 分发触摸事件.
     * @param event 事件
     */
    public static void dispatchTouchEvent(MotionEvent event) {
        AdClient.onTouch(event);
    }

    /**
     * 当activity界面滚动时被调用.
     * @param view 当前所在view
     * @param scrollState 滚动状态
     */
    public static void onScrollStateChanged(View view, int scrollState) {
        AdClient.onScrollStateChanged(view, scrollState);
    }

    /**
     * 当activity销毁时被调用.
     */
    public static void onActivityDestroy() {
        // sInstance stays set, so a later showNativeAd will not call AdClient.init again.
        AdClient.destroy();
    }
}
