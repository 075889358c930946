/*
 * Gates all logging on the static flag sIS_SHOW_LOG, which starts from Logger.DEBUG and can be
 * changed at runtime through setEnableLog. The message-only methods write to logcat and also pass
 * the level letter, tag and message to Logger.writeToSd. The overloads taking a Throwable go to
 * logcat only. The u methods log at error level under LOG_TAG whatever tag is passed, and
 * printStackTrace prints only while logging is on.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lorsatix.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    public static final String LOG_TAG = "DSP";
    public static final String LOG_TAG_BANNER = "DSP_BANNER";
    public static final String LOG_TAG_DB = "DSP_DB";
    public static final String LOG_TAG_DOWNLOAD = "DSP_DOWNLOAD";
    public static final String LOG_TAG_DSP_CONFIG = "DSP_CONFIG";
    public static final String LOG_TAG_HTTP = "DSP_HTTP";
    public static final String LOG_TAG_INTERSTITIAL = "DSP_INTERSTITIAL";
    public static final String LOG_TAG_SIMULATION = "DSP_SIMULATION";
    public static final String LOG_TAG_STATISTICS = "DSP_STATISTICS";
    public static final String LOG_TAG_TIMER_TASK = "DSP_TIMER_TASK";
    public static final String LOG_TAG_TRACK_LOG = "DSP_TRACK_LOG";
    public static final String LOG_TAG_UPLOAD = "DSP_UPLOAD";
    public static final String LOG_TAG_UTILS = "DSP_UTILS";

    /**
     * Public and writable directly as well as through setEnableLog; while it is false every method
     * here returns without output.
     */
    public static boolean sIS_SHOW_LOG = Logger.DEBUG;

    public static void setEnableLog(boolean isShowLog) {
        sIS_SHOW_LOG = isShowLog;
    }

    public static void d(String tag, String msg) {
        if (sIS_SHOW_LOG) {
            Log.d(tag, msg);
            Logger.writeToSd('d', tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIS_SHOW_LOG) {
            Log.i(tag, msg);
            Logger.writeToSd('i', tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sIS_SHOW_LOG) {
            Log.w(tag, msg);
            Logger.writeToSd('w', tag, msg);
        }
    }

    public static void w(String tag, Throwable e) {
        if (sIS_SHOW_LOG) {
            Log.w(tag, e);
        }
    }

    public static void e(String tag, String msg) {
        if (sIS_SHOW_LOG) {
            Log.e(tag, msg);
            Logger.writeToSd('e', tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (sIS_SHOW_LOG) {
            Log.e(tag, msg, e);
        }
    }

    public static void v(String tag, String msg) {
        if (sIS_SHOW_LOG) {
            Log.e(tag, msg);
            Logger.writeToSd('v', tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable e) {
        if (sIS_SHOW_LOG) {
            Log.v(tag, msg, e);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (sIS_SHOW_LOG && e != null) {
            e.printStackTrace();
        }
    }

    public static void u(String tag, String msg) {
        u(tag, msg, null);
    }

    /**
     * A non-empty message is logged together with the throwable. An empty or null message logs the
     * throwable's stack trace text instead, which is an empty string when the throwable is also
     * null.
     */
    public static void u(String tag, String msg, Throwable e) {
        if (sIS_SHOW_LOG) {
            if (!TextUtils.isEmpty(msg)) {
                tag = LOG_TAG;
                Log.e(tag, msg, e);
            } else {
                tag = LOG_TAG;
                Log.e(tag, getStackTraceString(e));
            }
        }
    }

    /**
     * Renders a stack trace into a string through a PrintWriter over a StringWriter; null input or
     * a failure while printing returns "". The finally block runs on every path, including the
     * early return for null, where both writers are still null and are skipped.
     */
    private static String getStackTraceString(Throwable e) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            if (e == null) {
                return "";
            }
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch (Throwable th) {
            printStackTrace(e);
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception exception) {
                    printStackTrace(exception);
                }
            }
        }
        return "";
    }

}
