/*
 * Constants shared by the request builder and the response entity for action names, action types
 * and download-tracking stages.
 */
package com.android.sdk.ad.dsp.core.common.dsp.baidu.request;

/**
 * <百度>请求广告实体
 */
public class BaiDuRequestEntity {

    /**
     * Type 1 marks list requests and type 2 marks download-tracking strings in createRequestParam.
     */
    public static final int ACTION_TYPE_SHOW = 1;
    public static final int ACTION_TYPE_DOWNLOAD = 2;
    /*广告拉取*/
    public static final String ACTION_SHOW = "show_list";
    /*开始下载*/
    public static final String ACTION_DOWNLOAD = "download_list";
    /*下载状态点击*/
    public static final int DOWNLOAD_STATUS_CLICK = 0;
    /*下载状态完成*/
    public static final int DOWNLOAD_STATUS_COMPLETE = 1;
    /*下载状态安装*/
    public static final int DOWNLOAD_STATUS_INSTALL = 2;
}
