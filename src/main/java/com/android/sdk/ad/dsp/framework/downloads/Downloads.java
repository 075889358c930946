package com.android.sdk.ad.dsp.framework.downloads;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

/**
 * Dsp文件下载框架的下载状态码(190 等待, 192 下载中, 193-196 暂停, 2xx 成功, 4xx/5xx 失败)和流量限制.
 */
public class Downloads {

    /**
     * 下载任务总流量消耗不能超过文件大小的倍数
     */
    public static final int TOTAL_DOWN_MULTIPLE = 3;

    /**
     * 下载任务单日流量消耗不能超过文件大小的倍数
     */
    public static final int SINGLE_DAY_DOWN_MULTIPLE = 2;

    public static boolean sIS_SHOW_LOG = LogUtils.sIS_SHOW_LOG;

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }
}
