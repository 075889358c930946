/*
 * Initializes the Kuaishou ad SDK once per process and then starts a rewarded video from
 * server-supplied config. showKSRewardVideo first ensures the singleton exists, and its
 * constructor runs KsAdSDK.init with the app id. It then creates a KSRewardVideo from the config's
 * app id, slot id and render type. Because init runs only once, later calls keep the app id from
 * the first call.
 */
package com.android.sdk.ad.ks;

import android.app.Activity;
import android.content.Context;

import com.android.sdk.ad.R;
import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.utils.LogUtils;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;

/**
 * 快手广告管理
 */
public class KSAdMgr {

    public static void showKSRewardVideo(Activity activity, SDKAdConfigInfoResp data, SDKAdManager.VideoCallback callback) {
        // The SDK must be initialized before KSRewardVideo asks KsAdSDK for its ad manager.
        createInstance(activity.getApplicationContext(), data.getAppId());
        new KSRewardVideo(activity, data.getAppId(), data.getAdsoltId(), data.getRenderType(), callback).showAd();
    }

    public static void onCloseAd(int videoDuration) {
        LogUtils.info("<广告>关闭快手广告:{}", videoDuration);
        if(sInstance == null) return;
    }

    // ###########################创建单例开始
    private static KSAdMgr sInstance;

    /**
     * Checks once outside the lock and again inside it, so concurrent first calls create only one
     * instance.
     */
    private static void createInstance(Context context, String appId) {
        if(sInstance == null) {
            synchronized (KSAdMgr.class) {
                if(sInstance == null) sInstance = new KSAdMgr(context, appId);
            }
        }
    }

    /**
     * The app name comes from the app_name resource, and SDK debug output follows LogUtils.DEBUG.
     */
    private KSAdMgr(final Context context, String appId) {
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName(context.getResources().getString(R.string.app_name))
                .showNotification(true)
                .debug(LogUtils.DEBUG)
                .build());
    }
    // ############################创建单例结束
}
