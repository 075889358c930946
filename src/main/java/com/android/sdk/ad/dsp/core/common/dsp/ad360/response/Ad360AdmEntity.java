/*
 * Parses an "adm" JSON object into its source string and an optional native-ad block, with the
 * native part parsed by Ad360NativeEntity. parseJsonArray maps each element through
 * parseJsonObject and drops elements that are not JSON objects.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360AdmEntity {

    private String mSource;

    private Ad360NativeEntity mNative;

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public Ad360NativeEntity getNative() {
        return mNative;
    }

    public void setNative(Ad360NativeEntity aNative) {
        mNative = aNative;
    }

    public static List<Ad360AdmEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360AdmEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360AdmEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360AdmEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360AdmEntity entity = new Ad360AdmEntity();
        entity.setSource(JSONUtils.optString(jsonObject, "source"));
        // has() only checks that the key exists. A present key with a non-object value still
        // leaves mNative null, because optJSONObject returns null and
        // Ad360NativeEntity.parseJsonObject returns null for that input.
        if (jsonObject.has("native")) {
            entity.setNative(Ad360NativeEntity.parseJsonObject(jsonObject.optJSONObject("native")));
        }
        return entity;
    }

}
