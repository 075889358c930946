/*
 * Holds the shared constants of the ad layer: numeric render and ad type codes, string slot codes,
 * app and position ids for each ad network, SDK ids and scene ids. SDKAdManager passes the AD_TYPE
 * codes to SDKAdConfigManger. It uses the slot codes as storage keys for the SDK id last used in
 * each slot. It picks the network manager by comparing a config's SDK id with the SDK_ID values,
 * ignoring case. Every member is static and the class keeps no per-instance state.
 */
package com.android.sdk.ad;

/**
 * ad常量
 */
public class AdConstants {

    /**
     * 渲染方式：1=模板，2=自渲染，3=竖屏，4=横屏
     */
    public static final int RENDER_TYPE_TMP = 1;
    public static final int RENDER_TYPE_SELF = 2;
    public static final int RENDER_TYPE_PORTRAIT = 3;
    public static final int RENDER_TYPE_LANDSCAPE = 4;

    /**
     * 广告类型：1=横幅 2=插屏 3=开屏 4=信息流 5=激励视频
     */
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_INTERSTITIAL = 2;
    public static final int AD_TYPE_SPLASH = 3;
    public static final int AD_TYPE_NATIVE = 4;
    public static final int AD_TYPE_REWARD_VIDEO = 5;

    /**
     * SDKAdManager uses these as PropertiesManager keys for the SDK id last used in each slot.
     * Renaming one points that slot at a new key, so the id stored under the old key is no longer
     * read.
     */
    public static final String AD_SOLT_CODE_BANNER = "BANNER";
    public static final String AD_SOLT_CODE_INTERSTITIAL = "INTERSTITIAL";
    public static final String AD_SOLT_CODE_SPLASH = "SPLASH";
    public static final String AD_SOLT_CODE_NATIVE = "NATIVE";
    public static final String AD_SOLT_CODE_REWARD_VIDEO = "REWARD_VIDEO";

    /**
     * 接口访问的appId
     */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * 后台配置的渠道号
     */
    public static final String CHANNEL_CODE = "YOUR_CHANNEL_CODE";

    /**
     * pkg配置接口
     */
    public static final String SDK_CONFIG_URL = "http://config.example/ps/getSdkOnlineMediaPkgConfig.do";

    /**
     * 广点通id
     */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_POS_ID = "YOUR_GDT_SPLASH_POS_ID";
    public static final String GDT_INTERSTITIAL_POS_ID = "YOUR_GDT_INTERSTITIAL_POS_ID";
    public static final String GDT_BANNER_TEMP_POS_ID = "YOUR_GDT_BANNER_TEMP_POS_ID";
    public static final String GDT_NATIVE_TEMP_POS_ID = "YOUR_GDT_NATIVE_TEMP_POS_ID";
    public static final String GDT_NATIVE_POS_ID = "YOUR_GDT_NATIVE_POS_ID";
    public static final String GDT_REWARD_VIDEO_POS_ID = "YOUR_GDT_REWARD_VIDEO_POS_ID";

    /**
     * 百度id
     */
    public static String BD_APP_ID = "YOUR_BD_APP_ID";
    public static String BD_SPLASH_POS_ID = "YOUR_BD_SPLASH_POS_ID";
    public static String BD_INTERSTITIAL_POS_ID = "YOUR_BD_INTERSTITIAL_POS_ID";
    public static String BD_BANNER_POS_ID = "YOUR_BD_BANNER_POS_ID";
    public static String BD_NATIVE_POS_ID = "YOUR_BD_NATIVE_POS_ID";

    /**
     * 快手id
     */
    public static final String KS_APP_ID = "YOUR_KS_APP_ID";
    public static final String KS_REWARD_VIDEO_POS_ID = "YOUR_KS_REWARD_VIDEO_POS_ID";

    /**
     * 头条id
     */
    public static final String TT_APP_ID = "YOUR_TT_APP_ID";
    public static final String TT_SPLASH_POS_ID = "YOUR_TT_SPLASH_POS_ID";
    public static final String TT_BANNER_TEMP_POS_ID = "YOUR_TT_BANNER_TEMP_POS_ID";
    public static final String TT_BANNER_POS_ID = "YOUR_TT_BANNER_POS_ID";
    public static final String TT_INTERSTITIAL_POS_ID = "YOUR_TT_INTERSTITIAL_POS_ID";
    public static final String TT_INTERSTITIAL_EXPRESS_POS_ID = "YOUR_TT_INTERSTITIAL_EXPRESS_POS_ID";
    public static final String TT_NATIVE_TEMP_POS_ID = "YOUR_TT_NATIVE_TEMP_POS_ID";
    public static final String TT_NATIVE_POS_ID = "YOUR_TT_NATIVE_POS_ID";
    public static final String TT_REWARD_VIDEO_POS_ID = "YOUR_TT_REWARD_VIDEO_POS_ID";


    /**
     * 全球祥云id
     */
    public static final String MOBGI_APP_ID = "YOUR_MOBGI_APP_ID";
    public static final String MOBGI_SPLASH_POS_ID = "YOUR_MOBGI_SPLASH_POS_ID";
    public static final String MOBGI_BANNER_POS_ID = "YOUR_MOBGI_BANNER_POS_ID";
    public static final String MOBGI_INTERSTITIAL_POS_ID = "YOUR_MOBGI_INTERSTITIAL_POS_ID";
    public static final String MOBGI_NATIVE_POS_ID = "YOUR_MOBGI_NATIVE_POS_ID";
    public static final String MOBGI_NATIVE_TEMP_POS_ID = "YOUR_MOBGI_NATIVE_TEMP_POS_ID";
    public static final String MOBGI_REWARD_VIDEO_POS_ID = "YOUR_MOBGI_REWARD_VIDEO_POS_ID";

    /**
     * 360 id
     */
    public static final String TORCH_APP_ID = "YOUR_TORCH_APP_ID";
    public static final String TORCH_SPLASH_POS_ID = "YOUR_TORCH_SPLASH_POS_ID";
    public static final String TORCH_BANNER_POS_ID = "YOUR_TORCH_BANNER_POS_ID";
    public static final String TORCH_NATIVE_POS_ID = "YOUR_TORCH_NATIVE_POS_ID";

    /**
     * 搜狗id
     */
    public static final String SG_APP_ID = "YOUR_SG_APP_ID";
    public static final String SG_NATIVE_POS_ID = "YOUR_SG_NATIVE_POS_ID";

    /**
     * sdk id
     */
    public static final String SDK_ID_GDT = "SDK_0001";
    public static final String SDK_ID_BD = "SDK_0002";
    public static final String SDK_ID_TT = "SDK_0003";
    public static final String SDK_ID_360 = "SDK_0004";
    public static final String SDK_ID_DSP = "SDK_0005";
    public static final String SDK_ID_KS = "SDK_0006";
    public static final String SDK_ID_SG = "SDK_0007";
    public static final String SDK_ID_MOBGI = "SDK_0008";

    /**
     * 场景id
     */
    public static final String SCENE_ID_FH = "FH";
    public static final String SCENE_ID_DJ = "DJ";

}
