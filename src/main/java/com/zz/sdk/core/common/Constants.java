/*
 * Holds constants shared across the SDK: environment labels and base URLs, broadcast action
 * strings, version identifiers, timing intervals and batch limits for periodic uploads, server
 * request paths, request parameter keys, and identifier strings for demand sources. Time values
 * are built from DateUtils units and are in milliseconds. Static final strings and primitives are
 * inlined into the classes that use them at compile time, so changing one means recompiling those
 * classes.
 */
package com.zz.sdk.core.common;

import android.text.format.DateUtils;

public class Constants {

    public static final String NET_ALPHA = "ALPHA";
    public static final String NET_BETA = "BETA";
    public static final String NET_RELEASE = "RELEASE";
    /**
     * Selects the environment label; the constant is set to the beta label.
     */
    public static final String NET_TYPE = NET_BETA;
    public static final String URL_ALPHA = "http://192.168.0.220:8088";
    public static final String URL_BETA = "http://beta.sample-adserver.example";
    public static final String URL_RELEASE = "http://release.sample-adserver.example";
    /**
     * Action strings for broadcast intents; they must match the actions that receivers filter on.
     */
    public static final String TRINGGER_SDK_AD_ACTION = "com.zz.sdk.action.TRINGGER_SDK_AD";
    public static final String CLOSE_AD_ACTION = "com.zz.sdk.action.CLOSE_AD_ACTION";
    public static final String VERSION_DATE = "20180104";
    public static final String PROTOCOL_VERSION = "2.4.5";
    
    public static final int SDK_VERSION_CODE = 1;
    public static final String SDK_VERSION_NAME = "SDK_V1.0.0";

    /**
     * One hour, or 3,600,000 ms, paired with a cap of 100 entries per upload.
     */
    public static final long UPLOAD_LOG_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    public static final int UPLOAD_LOG_MAX_COUNT = 100;

    /**
     * Thirty minutes, or 1,800,000 ms.
     */
    public static final long UPLOAD_AD_INFO_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 30;
    public static final int UPLOAD_AD_INFO_MAX_COUNT = 100;

    public static final long UPLOAD_TRACK_LOG_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    public static final int UPLOAD_TRACK_MAX_COUNT = 100;

    /**
     * Eight hours, or 28,800,000 ms.
     */
    public static final long UPDATE_INSTALLED_APP_LIST_TIME = DateUtils.HOUR_IN_MILLIS * 8;

    public static final long HANDLE_INSTALL_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 10;
    /**
     * A request path beginning with a slash, kept separate from the base URL constants.
     */
    public static final String DATA_REPORTED_ACTION = "/ps/dspofferlineStatNew.do";

    /**
     * Unlike its neighbours this field is not final, so code can change it at runtime, and readers
     * see the current value rather than an inlined one.
     */
    public static String SDK_PLUGIN_PACKAGENAME = "com.ringtcommes.artsyssumpsz";
    /**
     * Two days, or 172,800,000 ms.
     */
    public static final long LOCAL_CACHE_VALID_DURATION = DateUtils.DAY_IN_MILLIS * 2;

    /**
     * Computed with int arithmetic as 14,400,000 ms (four hours), which fits in an int. Unlike the
     * neighbouring values it is not a long.
     */
    public static final int INSTALL_REMIND_TIME = 4 * 60 * 60 * 1000;
    public static final int INSTALL_REMIND_NUM = 5;
    public static final long SIMULATION_INTERVAL = 30 * DateUtils.MINUTE_IN_MILLIS;

    public static final long AD_SHOW_LONGEST_TIME = DateUtils.HOUR_IN_MILLIS;
    public static final long LOAD_AD_TIMEOUT = DateUtils.MINUTE_IN_MILLIS * 5;

    /**
     * Parameter names for the request body and its checksum.
     */
    public static final String AG_REQUEST_PARAM_KEY_DATA = "data";
    public static final String AG_REQUEST_PARAM_KEY_CHECK_SUM = "checkSum";

    public static final long HOUR_24 = DateUtils.HOUR_IN_MILLIS * 24;
    public static final String GET_DSP_CONFIG_ACTION = "/ps/getDspConfigOnline.do";
    public static final String STATISTICS_CONFIRM_ACTION = "/ps/offlineStatConfirm.do";
    public static final String MOBILE_INFO_ACTION = "/ps/userMobileInfo.do";
    public static final String SDK_INFO_ACTION = "/ps/userSdkInfo.do";

    /**
     * Five minutes, or 300,000 ms, with a cap of 100 records per upload.
     */
    public static final long UPLOAD_STATISTICS_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 5;
    public static final int UPLOAD_STATISTICS_MAX_COUNT = 100;

    public static final String AD_INFO_REPORTED_ACTION = "/ps/dspToServerOfferlineStat.do";

    public static final long DSP_CONFIG_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 30;
    private static final long HALF_HOUR = 30 * DateUtils.MINUTE_IN_MILLIS;

    /********************************* DSP ID ***********************************/
    public static final String DSP_ID_AG = "dsp_23332323";
    public static final String DSP_ID_QIJI = "dsp_20685867";
    public static final String DSP_ID_BAIDU = "dsp_22450232";
    public static final String DSP_ID_360 = "dsp_21343060";
    public static final String DSP_ID_KDXF = "dsp_27040896";
    public static final String DSP_ID_HUZHONG = "dsp_24332988";
    public static final String DSP_ID_HUZHONG_02 = "dsp_24332998";
    public static final String DSP_ID_HUZHONG_GDT_T = "dsp_24332999";
    public static final String DSP_ID_HUZHONG_JH = "dsp_24332989";
    public static final String DSP_ID_HUZHONG_JH_02 = "dsp_24332997";
    public static final String DSP_ID_ADVIEW = "dsp_25919584";

    public static final String DSP_ID_SOUGOU = "dsp_24349527";

    public static final String ADX_DSP_ID_BAIDU = "dsp_3333";
    public static final String ADX_DSP_ID_360 = "dsp_3335";

}
