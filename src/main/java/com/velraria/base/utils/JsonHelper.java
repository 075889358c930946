package com.velraria.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    /**
     * Puts the value under the key; a value JSON refuses (such as NaN) leaves the object as it was.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // 忽略无法写入的值
        }
    }
}
