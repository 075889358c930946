/*
 * Shared constants for the ad SDK: protocol and SDK version labels, DSP identifiers, polling
 * intervals and batch limits, server request paths, broadcast action names, and base URLs for
 * three network environments.
 */
package com.android.sdk.ad.dsp.core.common;

/**
 * desc   : 封装常量
 */
public class Constants {

    public final static String PROTOCOL_VERSION = "2.4.5";
    public final static int SDK_VERSION_CODE = 1;
    public final static String SDK_VERSION_NAME = "SDK_V1.0.0";
    /**
     * The ADX_ identifiers are a separate set of ids from the DSP_ID_ constants below.
     */
    public final static String ADX_DSP_ID_360 = "dsp_3335";
    public final static String ADX_DSP_ID_BAIDU = "dsp_3333";


    /**
     * Identifier for the SDK's own DSP, kept apart from the external DSP ids that follow.
     */
    public static final String DSP_ID_AG = "dsp_23332323";//内部dsp id
    /**
     * dsp_id
     */
    public static final String DSP_ID_QIJI = "dsp_20685867";
    public static final String DSP_ID_360 = "dsp_21343060";
    public static final String DSP_ID_BAIDU = "dsp_22450232";
    public static final String DSP_ID_HUZHONG = "dsp_24332988";
    public static final String DSP_ID_HUZHONG_JH = "dsp_24332989";
    public static final String DSP_ID_HUZHONG_02 = "dsp_24332998";
    public static final String DSP_ID_HUZHONG_JH_02 = "dsp_24332997";
    public static final String DSP_ID_HUZHONG_GDT_T = "dsp_24332999";
    public static final String DSP_ID_SOUGOU = "dsp_24349527";
    public static final String DSP_ID_KDXF = "dsp_27040896";
    public static final String DSP_ID_ADVIEW = "dsp_25919584";//adview


    /**
     * 日志上报时间间隔
     */
    public static final long UPLOAD_LOG_INTERVAL = 1 * 60 * 60 * 1000;
    //日志上报数量
    public static final int UPLOAD_LOG_MAX_COUNT = 100;
    //统计上报
    public static final long UPLOAD_STATISTICS_INTERVAL = 5 * 60 * 1000;//轮询5min上报时间
    /**
     * Goes with the five-minute statistics poll above: at most 100 records are sent in one upload.
     */
    public static final int UPLOAD_STATISTICS_MAX_COUNT = 100;//一次轮询时间统计数
    /**
     * 上报安装，运行应用列表的间隔
     */
    public static final long HANDLE_INSTALL_INTERVAL = 10 * 60 * 1000;
    public static final int INSTALL_REMIND_NUM = 5;//安装提醒个数
    /**
     * Declared int, unlike the long intervals. 4 * 60 * 60 * 1000 = 14400000 ms still fits well
     * within the int range.
     */
    public static final int INSTALL_REMIND_TIME = 4 * 60 * 60 * 1000;//安装提醒时间(4小时)

    /**
     * 8 * 60 * 60 * 1000 = 28800000 ms. The operands are int, and the product fits before it is
     * widened to long.
     */
    public static final long UPDATE_INSTALLED_APP_LIST_TIME = 8 * 60 * 60 * 1000;//安装列表更新(8小时)


    //获取广告位置参数组
    public static final String AG_REQUEST_PARAM_KEY_CHECK_SUM = "checkSum";
    public static final String AG_REQUEST_PARAM_KEY_DATA = "data";

    //dsp广告信息
    public final static long LOAD_AD_TIMEOUT = 5 * 60 * 1000;//超时时间5min
    /**
     * 2 * 24 * 3600 * 1000 = 172800000 ms, computed in int arithmetic and then widened. Longer
     * durations written this way need a long operand to avoid overflow.
     */
    public final static long LOCAL_CACHE_VALID_DURATION = 2 * 24 * 3600 * 1000;//本地dsp广告缓存有效期,2天
    public final static long DSP_CONFIG_INTERVAL = 30 * 60 * 1000;//获取媒体相关dsp配置信息的时间间隔
    public final static long AD_SHOW_LONGEST_TIME = 1 * 60 * 60 * 1000;//dsp广告排队展示的最大时间
    //上报广告信息
    public final static long UPLOAD_AD_INFO_INTERVAL = 30 * 60 * 1000;//上报dsp广告信息的时间间隔
    public final static int UPLOAD_AD_INFO_MAX_COUNT = 100;//上报dsp广告信息的最大条数
    //对接dp
    public final static String MOBILE_INFO_ACTION = "/ps/userMobileInfo.do";
    /**
     * Request paths relative to the server root, each beginning with a slash.
     */
    public final static String SDK_INFO_ACTION = "/ps/userSdkInfo.do";
    public final static String DATA_REPORTED_ACTION = "/ps/dspofferlineStatNew.do";
    public static final String STATISTICS_CONFIRM_ACTION = "/ps/offlineStatConfirm.do";
    //自定义action
    public static final String CLOSE_DSP_AD_ACTION = "com.action.CLOSE_DSP_AD";
    /**
     * Broadcast action strings. Senders and receivers must use these exact values for Intent
     * filters to match.
     */
    public final static String CLOSE_AD_ACTION = "com.zz.sdk.action.CLOSE_AD_ACTION";
    public final static String TRINGGER_SDK_AD_ACTION = "com.zz.sdk.action.TRINGGER_SDK_AD";

    public static final String AD_INFO_REPORTED_ACTION = "/ps/dspToServerOfferlineStat.do";
    //轮训上报dsp请求数据
    public final static long UPLOAD_TRACK_LOG_INTERVAL = 60 * 60 * 1000;//默认上报时间(1小时)
    public final static int UPLOAD_TRACK_MAX_COUNT = 100;//默认dsp上报最大个数

    //网络环境
    public final static String NET_ALPHA = "ALPHA";
    public final static String NET_BETA = "BETA";
    public final static String NET_RELEASE = "RELEASE";
    /**
     * Picks the active environment by referring to one of the three names above. Because it is a
     * compile-time constant, switching environment requires a rebuild.
     */
    public static final String NET_TYPE = NET_BETA;
    /**
     * Base URLs, one for each of the three NET_ environment names.
     */
    public final static String URL_ALPHA = "http://alpha.adserver.example:60022";
    public final static String URL_BETA = "http://beta.adserver.example";//测试
    public final static String URL_RELEASE = "http://release.adserver.example";

    public static final String VERSION_DATE = "20180104";


    //获取dsp 配置
    public static final String GET_DSP_CONFIG_ACTION = "/ps/getDspConfigOnline.do";
    //模拟请求中间间隔(半小时)
    public static final long SIMULATION_INTERVAL = 30 * 60 * 1000;


    private static final long HALF_HOUR = 30 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms. DspShowManager compares elapsed time against it to detect
     * a new day.
     */
    public static final long HOUR_24 = 24 * 60 * 60 * 1000;

}
