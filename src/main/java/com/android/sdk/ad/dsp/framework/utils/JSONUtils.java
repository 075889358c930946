/*
 * Reads string values from a JSONObject with a fallback. A null object, a missing key, any thrown
 * error, or a trimmed value equal to "null" or "NULL" all give the default, which is "" in the
 * two-argument form.
 */
package com.android.sdk.ad.dsp.framework.utils;

import org.json.JSONObject;

public class JSONUtils {

    public static String optString(final JSONObject json, final String key) {
        return optString(json, key, "");
    }

    public static String optString(final JSONObject json, final String key,
                                   final String defaultValue) {
        if (json == null) {
            return defaultValue;
        }

        try {
            String value = json.optString(key, defaultValue).trim();
            if ("null".equals(value) || "NULL".equals(value)) {
                value = defaultValue;
            }
            return value;
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return defaultValue;
    }
}
