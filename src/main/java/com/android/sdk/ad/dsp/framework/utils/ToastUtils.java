/*
 * Shows short toasts, with showForDebug showing one only when LogUtils.sIS_SHOW_LOG is set. show
 * logs the context and message first, then silently skips a null context or an empty message.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void showForDebug(Context context, String msg) {
        if (LogUtils.sIS_SHOW_LOG) {
            show(context, msg);
        }
    }

    public static void show(Context context, String msg) {
        LogUtils.e("", context + "" + msg);
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
