/*
 * Sends each ad request for a slot to one of several ad network managers and rotates between them
 * by remembering, per slot, the SDK id used last. Every show method takes the same path: check the
 * network, read the last SDK id stored under the slot code, and ask SDKAdConfigManger for the next
 * id and its config. It then stores the config's SDK id and dispatches on that id, ignoring case.
 * Failures found before dispatch go to the caller's callback, which may be null. init starts
 * logging, the DSP manager and the ad config request held by SDKAdConfigManger, which the show
 * methods later query.
 */
package com.android.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdk.ad.baidu.BaiDuAdMgr;
import com.android.sdk.ad.common.config.SDKAdConfigInfoResp;
import com.android.sdk.ad.common.config.SDKAdConfigManger;
import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.DspAdMgr;
import com.android.sdk.ad.dsp.core.common.preferences.PropertiesManager;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.gdt.GDTAdMgr;
import com.android.sdk.ad.ks.KSAdMgr;
import com.android.sdk.ad.mobgi.MobgiAdMgr;
import com.android.sdk.ad.sougou.SouGouAdMgr;
import com.android.sdk.ad.torch.TorchAdMgr;
import com.android.sdk.ad.tt.TTAdMgr;
import com.lorsatix.Logger;

/**
 * sdk ad mgr
 */
public class SDKAdManager {

    /**
     * The single instance, created lazily by createInstance when init runs.
     */
    private static SDKAdManager sInstance;

    public static final int NATIVE_PADDING = 20;

    /**
     * Private, so the only instance is the one createInstance builds.
     */
    private SDKAdManager() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists. The
     * second test, under the class lock, stops two threads that both saw null from each building
     * one.
     */
    private static void createInstance() {
        if (sInstance == null) {
            synchronized (SDKAdManager.class) {
                if (sInstance == null) {
                    sInstance = new SDKAdManager();
                }
            }
        }
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        createInstance();
        Logger.initLogSwitch(context);
        DspAdMgr.init(context);
        // Requests the ad config data from SDKAdConfigManger, the same class the show methods
        // later ask for the next SDK id and for slot config.
        SDKAdConfigManger.reqAdConfigData(context);
        // Clears the remembered SDK id for the native slot only, so after each init native
        // rotation starts from an empty last id. The other slots keep whatever id they stored
        // before.
        PropertiesManager.putStringValue(context, AdConstants.AD_SOLT_CODE_NATIVE, "");
    }

    /**
     * Splash dispatch handles TT, GDT, BD, DSP, 360 and MOBGI ids, and any other id gets
     * onLoadFail(-1, "unsupported  sdkId"). activity must not be null, because its application
     * context is read first.
     */
    public static void showSplashAd(final Activity activity, final ViewGroup adContainer, final AdCallback adCallback) {
        // With no network the method returns before reading or writing the stored SDK id, so the
        // rotation does not advance.
        if (!NetworkUtils.isNetworkOK(activity.getApplicationContext())) {
            LogUtils.error("<开屏>展示广告失败, 网络不可用.");
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no network");
            }
            return;
        }
        // lastSDKId is what the previous splash call stored under this slot code. getNextSDKId
        // gets it so that successive calls can move on to another SDK.
        String lastSDKId = PropertiesManager.getStringValue(activity.getApplicationContext(), AdConstants.AD_SOLT_CODE_SPLASH);
        String currSDKId = SDKAdConfigManger.getNextSDKId(lastSDKId, AdConstants.AD_TYPE_SPLASH);
        LogUtils.info("<开屏>根据上次展示的SDKId:{} 获取到当前要展示的SDKId:{}", lastSDKId, currSDKId);

        // The null last argument is the product type; only showRewardVideo passes a value there.
        SDKAdConfigInfoResp configInfo = SDKAdConfigManger.getSDKConfigInfo(activity.getApplicationContext(),
                currSDKId, AdConstants.AD_TYPE_SPLASH, null);
        // A missing config also returns before anything is stored, leaving the previous last id in
        // place.
        if (configInfo == null) {
            LogUtils.info("<开屏>根据SDKId:{} 获取广告位配置信息为空.", currSDKId);
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no config");
            }
            return;
        }
        // Stores the config's SDK id, not currSDKId, and stores it before dispatch. That id
        // therefore counts as last used even if the chosen SDK fails or is unsupported. Example:
        // config id SDK_0003 is stored, TTAdMgr shows the ad, and the next splash call passes
        // SDK_0003 as lastSDKId.
        PropertiesManager.putStringValue(activity.getApplicationContext(),
                AdConstants.AD_SOLT_CODE_SPLASH, configInfo.getSDKId());
        // Because equalsIgnoreCase is used, an id such as sdk_0003 from config still matches
        // SDK_ID_TT.
        if (AdConstants.SDK_ID_TT.equalsIgnoreCase(configInfo.getSDKId())) {
            TTAdMgr.showSplashAd(activity, configInfo, adContainer, adCallback);
        } else if (AdConstants.SDK_ID_GDT.equalsIgnoreCase(configInfo.getSDKId())) {
            GDTAdMgr.showSplashAd(activity, configInfo, adContainer, adCallback);
        } else if (AdConstants.SDK_ID_BD.equalsIgnoreCase(configInfo.getSDKId())) {
            BaiDuAdMgr.showSplashAd(activity, configInfo, adContainer, adCallback);
        } else if (AdConstants.SDK_ID_DSP.equalsIgnoreCase(configInfo.getSDKId())) {
            // The DSP manager is not given the config object, unlike the other managers.
            DspAdMgr.showSplashAd(activity, adContainer, adCallback);
        } else if (AdConstants.SDK_ID_360.equalsIgnoreCase(configInfo.getSDKId())) {
            TorchAdMgr.showSplashAd(activity, configInfo, adContainer, adCallback);
        } else if (AdConstants.SDK_ID_MOBGI.equalsIgnoreCase(configInfo.getSDKId())) {
            MobgiAdMgr.showSplashAd(activity, configInfo, adContainer, adCallback);
        } else {
            LogUtils.error("<开屏>展示广告失败, 不支持的SDKId:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        }
    }

    /**
     * Follows the same path as showSplashAd under the interstitial slot code. TT, GDT, BD, DSP and
     * MOBGI are dispatched, and 360 is named and rejected.
     */
    public static void showInterstitialAd(final Activity activity, final ViewGroup adContainerLayout, final AdCallback adCallback) {
        if (!NetworkUtils.isNetworkOK(activity.getApplicationContext())) {
            LogUtils.error("<插屏>展示广告失败, 网络不可用.");
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no network");
            }
            return;
        }
        // Reads the interstitial slot's own record, so each ad type rotates on its own, apart from
        // the others.
        String lastSDKId = PropertiesManager.getStringValue(activity.getApplicationContext(), AdConstants.AD_SOLT_CODE_INTERSTITIAL);
        String currSDKId = SDKAdConfigManger.getNextSDKId(lastSDKId, AdConstants.AD_TYPE_INTERSTITIAL);
        LogUtils.info("<插屏>根据上次展示的SDKId:{} 获取到当前要展示的SDKId:{}", lastSDKId, currSDKId);

        SDKAdConfigInfoResp configInfo = SDKAdConfigManger.getSDKConfigInfo(activity.getApplicationContext(),
                currSDKId, AdConstants.AD_TYPE_INTERSTITIAL, null);
        if (configInfo == null) {
            LogUtils.info("<插屏>根据SDKId:{} 获取广告位配置信息为空.", currSDKId);
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no config");
            }
            return;
        }
        PropertiesManager.putStringValue(activity.getApplicationContext(),
                AdConstants.AD_SOLT_CODE_INTERSTITIAL, configInfo.getSDKId());
        if (AdConstants.SDK_ID_TT.equalsIgnoreCase(configInfo.getSDKId())) {
            TTAdMgr.showInterstitialAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_GDT.equalsIgnoreCase(configInfo.getSDKId())) {
            GDTAdMgr.showInterstitialAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_BD.equalsIgnoreCase(configInfo.getSDKId())) {
            BaiDuAdMgr.showInterstitialAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_DSP.equalsIgnoreCase(configInfo.getSDKId())) {
            DspAdMgr.showInterstitialAd(activity, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_360.equalsIgnoreCase(configInfo.getSDKId())) {
            // 360 is rejected in its own branch rather than by the final else, but the code and
            // message are the same, so callers cannot tell the two cases apart.
            LogUtils.error("<插屏>不支持360SDK广告:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        } else if (AdConstants.SDK_ID_MOBGI.equalsIgnoreCase(configInfo.getSDKId())) {
            MobgiAdMgr.showInterstitialAd(activity, configInfo, adContainerLayout, adCallback);
        } else {
            LogUtils.error("<插屏>展示广告失败, 不支持的SDKId:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        }
    }

    /**
     * Same path under the banner slot code. TT, GDT, DSP, 360 and MOBGI are dispatched, and BD ids
     * are rejected with onLoadFail(-1, "unsupported  sdkId").
     */
    public static void showBannerAd(final Activity activity, final ViewGroup adContainerLayout, final AdCallback adCallback) {
        if (!NetworkUtils.isNetworkOK(activity.getApplicationContext())) {
            LogUtils.error("<横幅>展示广告失败, 网络不可用.");
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no network");
            }
            return;
        }
        String lastSDKId = PropertiesManager.getStringValue(activity.getApplicationContext(), AdConstants.AD_SOLT_CODE_BANNER);
        String currSDKId = SDKAdConfigManger.getNextSDKId(lastSDKId, AdConstants.AD_TYPE_BANNER);
        LogUtils.info("<横幅>根据上次展示的SDKId:{} 获取到当前要展示的SDKId:{}", lastSDKId, currSDKId);

        SDKAdConfigInfoResp configInfo = SDKAdConfigManger.getSDKConfigInfo(activity.getApplicationContext(),
                currSDKId, AdConstants.AD_TYPE_BANNER, null);
        if (configInfo == null) {
            LogUtils.info("<横幅>根据SDKId:{} 获取广告位配置信息为空.", currSDKId);
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no config");
            }
            return;
        }
        // As in the other show methods, the id is stored before the BD check below, so a rejected
        // BD id still becomes the banner slot's last id.
        PropertiesManager.putStringValue(activity.getApplicationContext(),
                AdConstants.AD_SOLT_CODE_BANNER, configInfo.getSDKId());
        if (AdConstants.SDK_ID_TT.equalsIgnoreCase(configInfo.getSDKId())) {
            TTAdMgr.showBannerAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_GDT.equalsIgnoreCase(configInfo.getSDKId())) {
            GDTAdMgr.showBannerAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_BD.equalsIgnoreCase(configInfo.getSDKId())) {
            LogUtils.error("<横幅>不支持百度SDK广告:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        } else if (AdConstants.SDK_ID_DSP.equalsIgnoreCase(configInfo.getSDKId())) {
            DspAdMgr.showBannerAd(activity, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_360.equalsIgnoreCase(configInfo.getSDKId())) {
            TorchAdMgr.showBannerAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_MOBGI.equalsIgnoreCase(configInfo.getSDKId())) {
            MobgiAdMgr.showBannerAd(activity, configInfo, adContainerLayout, adCallback);
        } else {
            LogUtils.error("<横幅>展示广告失败, 不支持的SDKId:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        }
    }

    /**
     * Native covers the widest set of networks: TT, GDT, BD, DSP, 360, SG and MOBGI. SG is
     * dispatched only here.
     */
    public static void showNativeAd(final Activity activity, final ViewGroup adContainerLayout, final AdCallback adCallback) {
        if (!NetworkUtils.isNetworkOK(activity.getApplicationContext())) {
            LogUtils.error("<信息流>展示广告失败, 网络不可用.");
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no network");
            }
            return;
        }
        String lastSDKId = PropertiesManager.getStringValue(activity.getApplicationContext(), AdConstants.AD_SOLT_CODE_NATIVE);
        String currSDKId = SDKAdConfigManger.getNextSDKId(lastSDKId, AdConstants.AD_TYPE_NATIVE);
        LogUtils.info("<信息流>根据上次展示的SDKId:{} 获取到当前要展示的SDKId:{}", lastSDKId, currSDKId);

        SDKAdConfigInfoResp configInfo = SDKAdConfigManger.getSDKConfigInfo(activity.getApplicationContext(),
                currSDKId, AdConstants.AD_TYPE_NATIVE, null);
        if (configInfo == null) {
            LogUtils.info("<信息流>根据SDKId:{} 获取广告位配置信息为空.", currSDKId);
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "no config");
            }
            return;
        }
        PropertiesManager.putStringValue(activity.getApplicationContext(),
                AdConstants.AD_SOLT_CODE_NATIVE, configInfo.getSDKId());
        if (AdConstants.SDK_ID_TT.equalsIgnoreCase(configInfo.getSDKId())) {
            TTAdMgr.showNativeAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_GDT.equalsIgnoreCase(configInfo.getSDKId())) {
            GDTAdMgr.showNativeAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_BD.equalsIgnoreCase(configInfo.getSDKId())) {
            // The BD native call gets the application context rather than the activity.
            BaiDuAdMgr.showNativeAd(activity.getApplicationContext(), configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_DSP.equalsIgnoreCase(configInfo.getSDKId())) {
            DspAdMgr.showNativeAd(activity, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_360.equalsIgnoreCase(configInfo.getSDKId())) {
            TorchAdMgr.showNativeAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_SG.equalsIgnoreCase(configInfo.getSDKId())) {
            SouGouAdMgr.showNativeAd(activity, configInfo, adContainerLayout, adCallback);
        } else if (AdConstants.SDK_ID_MOBGI.equalsIgnoreCase(configInfo.getSDKId())) {
            MobgiAdMgr.showNativeAd(activity, configInfo, adContainerLayout, adCallback);
        } else {
            LogUtils.error("<信息流>展示广告失败, 不支持的SDKId:{}", configInfo.getSDKId());
            if (adCallback != null) {
                adCallback.onLoadFail(-1, "unsupported  sdkId");
            }
        }
    }

    /**
     * showRewardVideo 展示视频广告
     * @param activity      activity
     * @param prodTypeEnum  获取广告位配置时传入的参数
     * @param videoCallback 广告回调
     */
    public static void showRewardVideo(final Activity activity, final String prodTypeEnum, final VideoCallback videoCallback) {
        // Every failure here, whether no network, no config or an unsupported id, is reported only
        // as onPlayError, with no code or message.
        if (!NetworkUtils.isNetworkOK(activity.getApplicationContext())) {
            LogUtils.error("<视频>展示广告失败, 网络不可用.");
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
            return;
        }
        // Uses the reward video slot's own record, separate from the other ad types.
        String lastSDKId = PropertiesManager.getStringValue(activity.getApplicationContext(), AdConstants.AD_SOLT_CODE_REWARD_VIDEO);
        String currSDKId = SDKAdConfigManger.getNextSDKId(lastSDKId, AdConstants.AD_TYPE_REWARD_VIDEO);
        LogUtils.info("<视频>根据上次展示的SDKId:{} 获取到当前要展示的SDKId:{}", lastSDKId, currSDKId);

        // prodTypeEnum goes to getSDKConfigInfo as its last argument; this is the only show method
        // where that argument is not null.
        SDKAdConfigInfoResp configInfo = SDKAdConfigManger.getSDKConfigInfo(activity.getApplicationContext(),
                currSDKId, AdConstants.AD_TYPE_REWARD_VIDEO, prodTypeEnum);
        if (configInfo == null) {
            LogUtils.error("<视频>根据SDKId:{} 获取广告位配置信息为空.", currSDKId);
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
            return;
        }

        PropertiesManager.putStringValue(activity.getApplicationContext(),
                AdConstants.AD_SOLT_CODE_REWARD_VIDEO, configInfo.getSDKId());
        // TT, GDT, MOBGI and KS are dispatched, while BD, DSP and 360 are named and rejected. KS
        // is dispatched only for reward video.
        if (AdConstants.SDK_ID_TT.equalsIgnoreCase(configInfo.getSDKId())) {
            TTAdMgr.showTTRewardVideo(activity, configInfo, videoCallback);
        } else if (AdConstants.SDK_ID_GDT.equalsIgnoreCase(configInfo.getSDKId())) {
            GDTAdMgr.showGDTRewardVideo(activity, configInfo, videoCallback);
        } else if (AdConstants.SDK_ID_BD.equalsIgnoreCase(configInfo.getSDKId())) {
            LogUtils.error("<视频>不支持百度SDK广告:{}", configInfo.getSDKId());
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
        } else if (AdConstants.SDK_ID_DSP.equalsIgnoreCase(configInfo.getSDKId())) {
            LogUtils.error("<视频>不支持DSP广告:{}", configInfo.getSDKId());
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
        } else if (AdConstants.SDK_ID_360.equalsIgnoreCase(configInfo.getSDKId())) {
            LogUtils.error("<视频>不支持360SDK广告:{}", configInfo.getSDKId());
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
        } else if (AdConstants.SDK_ID_MOBGI.equalsIgnoreCase(configInfo.getSDKId())) {
            MobgiAdMgr.showMobgiRewardVideo(activity, configInfo, videoCallback);
        } else if (AdConstants.SDK_ID_KS.equalsIgnoreCase(configInfo.getSDKId())) {
            KSAdMgr.showKSRewardVideo(activity, configInfo, videoCallback);
        } else {
            LogUtils.error("<视频>展示广告失败, 不支持的SDKId:{}", configInfo.getSDKId());
            if (videoCallback != null) {
                videoCallback.onPlayError();
            }
        }
    }

    /**
     * Failures raised by this class itself always use code -1 with the message "no network", "no
     * config" or "unsupported  sdkId". The load-success, show, click and close methods are not
     * called here; the callback is handed on to the network managers.
     */
    public interface AdCallback {

        void onLoadSucc(String adInfo);

        /**
         * onLoadFail
         *
         * @param code code
         * @param msg  ad load fail msg
         */
        void onLoadFail(int code, String msg);

        /**
         * onShowSucc
         *
         * @param adView ad view
         */
        void onShowSucc(View adView);

        /**
         * onShowFail
         *
         * @param code show fail code
         * @param msg  show fail msg
         */
        void onShowFail(int code, String msg);

        /**
         * onClick
         *
         * @param adView ad view
         */
        void onClick(View adView);

        /**
         * onClose
         */
        void onClose();
    }

    /**
     * This class itself calls only onPlayError. The same instance is handed to the TT, GDT, MOBGI
     * and KS managers.
     */
    public interface VideoCallback {
        /**
         * 播放完成
         */
        void onPlayComplete();

        /**
         * 播放取消
         */
        void onPlayCancel();

        /**
         * 播放错误
         */
        void onPlayError();

        /**
         * 视频进入验证流程
         */
        void onRewardVerify();
    }

    /**
     * onCloseAd 关闭广告
     *
     * @param adType ad type.
     */
    public static void onCloseAd(int adType) {
        // Sends the close only to the TT and GDT managers; the other network managers are not told
        // here.
        TTAdMgr.onCloseAd(adType);
        GDTAdMgr.onCloseAd(adType);
    }
}
