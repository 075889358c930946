package com.android.sdk.ad.dsp.framework.utils;

import com.android.sdk.ad.common.utils.MD5Util;

/**
 * MD5工具类, 返回小写十六进制摘要.
 */
public class MD5Utils {

    public static String encode(String string) {
        try {
            return MD5Util.getMD5String(string);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>计算MD5异常.", e);
            return "";
        }
    }

    public static String encode(byte[] data) {
        try {
            return MD5Util.getMD5String(data);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "<工具>计算MD5异常.", e);
            return "";
        }
    }
}
