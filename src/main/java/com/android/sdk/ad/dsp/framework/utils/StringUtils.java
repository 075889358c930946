/*
 * Conversion helpers that tolerate null input and errors: string normalising, number and boolean
 * parsing with a caller-supplied default, conversions between lists, arrays and org.json types,
 * and URL scheme checks. Parse failures are logged or swallowed, and the default is returned
 * instead of throwing. The collection converters drop empty strings and return null for null or
 * empty input.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
    /**
     * An invalid regEx throws PatternSyntaxException, which is caught so the unchanged value comes
     * back. null and empty values are returned as they are.
     */
    public static String replaceAll(String value, String regEx, String replacement) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String s = value;
        try {
            s = value.replaceAll(regEx, replacement);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return s;
    }

    /**
     * null becomes an empty string, so the result is never null. toLowerCase() uses the default
     * locale, so the result can differ between device locales.
     */
    public static String toLowerCase(Object value) {
        if (value == null) {
            value = "";
        }
        return value.toString().trim().toLowerCase();
    }

    public static String toString(Object value) {
        if (value == null) {
            value = "";
        }
        return value.toString().trim();
    }

    public static String trim(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.trim();
    }

    /**
     * Returns def for null input, for input that isInt rejects, and when parsing throws, for
     * example on a number outside int range.
     */
    public static Integer toInteger(Object value, Integer def) {
        try {
            if (value == null || !isInt(value)) {
                return def;
            }
            String tmp = value.toString().replaceAll("", "");
            return tmp.length() > 0 ? Integer.valueOf(tmp) : def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The value is trimmed through toString before parsing, so " 1.5 " gives 1.5f. Unparseable
     * text is logged and def is returned.
     */
    public static Float toFloat(Object value, Float def) {
        if (value != null) {
            try {
                return Float.valueOf(toString(value));
            } catch (Throwable t) {
                LogUtils.e("DSP_UTILS", value + "]转换成Float类型异常.", t);
            }
        }
        return def;
    }

    /**
     * The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2. NaN gives 0, and values
     * out of range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int floatToInt(float value, int defaultValue) {
        return (int) value;
    }

    public static Long toLong(Object value, Long def) {
        if (value != null) {
            try {
                return Long.valueOf(toString(value));
            } catch (Throwable t) {
                LogUtils.e("DSP_UTILS", value + "]转换成Long类型异常.", t);
            }
        }
        return def;
    }

    /**
     * Boolean.valueOf never throws, and only "true" in any letter case gives TRUE. So "yes" or "1"
     * give FALSE, and def is returned only for null.
     */
    public static Boolean toBoolean(Object value, Boolean def) {
        if (value != null) {
            try {
                return Boolean.valueOf(toString(value));
            } catch (Throwable t) {
                LogUtils.e("DSP_UTILS", value + "]转换成Boolean类型异常.", t);
            }
        }
        return def;
    }

    public static boolean isInt(Object value) {
        if (value == null) {
            return false;
        }
        String tmp = value.toString().replaceAll("", "");
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(tmp);
        return matcher.matches();
    }

    /**
     * Tests ASCII letters only, so accented letters and letters of other scripts return false.
     */
    public static boolean isLetter(char c) {
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }

    /**
     * A null or empty list gives null, not an empty array. null elements are copied as they are.
     */
    public static String[] listConvertStringArray(List<String> value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] array = new String[value.size()];
        for (int i = 0; i < value.size(); i++) {
            array[i] = value.get(i);
        }
        return array;
    }

    /**
     * Empty entries are skipped and the separator defaults to ",". The separator after the last
     * entry is then cut off. Example: ["a","","b"] builds "a,b," and trims it to "a,b". A list
     * holding only empty entries gives an empty string.
     */
    public static String listConvertString(List<String> Strings, String expression) {
        if (Strings == null || Strings.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(expression)) {
            expression = ",";
        }
        StringBuffer sb = new StringBuffer();
        for (String string : Strings) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            sb.append(string);
            sb.append(expression);
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - expression.length());
        }
        return sb.toString();
    }

    /**
     * A null or zero-length array gives null, but an array of only empty strings gives an empty
     * list.
     */
    public static List<String> stringArrayConvertList(String[] Strings) {
        if (Strings == null || Strings.length <= 0) {
            return null;
        }
        List<String> nonEmptyStrings = new ArrayList<String>();
        for (String string : Strings) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            nonEmptyStrings.add(string);
        }
        return nonEmptyStrings;
    }

    public static JSONArray listConvertJsonArray(List<String> Strings) {
        if (Strings == null || Strings.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String string : Strings) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            array.put(string);
        }
        return array;
    }

    /**
     * optString turns non-string elements into their text, so 5 becomes "5". Elements that end up
     * empty are dropped.
     */
    public static List<String> jsonArrayConvertList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String item = jsonArray.optString(i);
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                list.add(item);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return list;
    }

    /**
     * Each key must parse as a long, and each value must be a JSON array, which is read back as
     * text and parsed again. An entry failing either check is logged and skipped, and the other
     * entries are kept. Example: {"7":["a",""],"x":["b"]} gives {7=[a]}.
     */
    public static Map<Long, List<String>> jsonObjectConvertMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<Long, List<String>> map = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String pkg = jsonObject.optString(key, "");
                    JSONArray jsonArray = new JSONArray(pkg);
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TextUtils.isEmpty(jsonArray.optString(i, null))) {
                            continue;
                        }
                        list.add(jsonArray.optString(i, ""));
                    }
                    map.put(Long.valueOf(key), list);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Anything that is not http or https counts, including null, the empty string, and text with
     * no scheme.
     */
    public static boolean isDeepLink(String clickUrl) {
        return !isHttpUrl(clickUrl);
    }

    public static boolean isHttpUrl(String clickUrl) {
        if (TextUtils.isEmpty(clickUrl)) {
            return false;
        }
        Uri uri = Uri.parse(clickUrl);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme)) {
            return true;
        } else if ("https".equalsIgnoreCase(scheme)) {
            return true;
        } else {
            return false;
        }
    }
}
