package com.android.sdk.ad.dsp.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类.
 */
public class DateUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @return 距上次时间是否已超过时间间隔
     */
    public static boolean isTimeOut(long lastTime, long intervalTime) {
        return currentTimeMillis() - lastTime >= intervalTime;
    }

    /**
     * @return 按格式返回当前日期, eg: yyyyMMdd
     */
    public static String getCurrentDate(String pattern) {
        return timeToData(currentTimeMillis(), pattern);
    }

    /**
     * @return 按格式返回时间
     */
    public static String timeToData(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
