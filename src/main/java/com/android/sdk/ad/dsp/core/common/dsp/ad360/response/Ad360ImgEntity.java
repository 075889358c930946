/*
 * Parses an image description (url, width, height) from a native ad block. Ad360NativeEntity calls
 * parseJsonObject for its "img" key. parseJsonArray maps a JSON array the same way and drops
 * elements that are not objects.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360ImgEntity {

    private String mUrl;

    /**
     * After parseJsonObject, -1 means width was missing or not numeric; mHeight follows the same
     * rule. A 0 can come only from the JSON itself or from an entity built without
     * parseJsonObject.
     */
    private int mWidth;

    private int mHeight;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public static List<Ad360ImgEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360ImgEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360ImgEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360ImgEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360ImgEntity entity = new Ad360ImgEntity();
        entity.setUrl(JSONUtils.optString(jsonObject, "url"));
        entity.setWidth(jsonObject.optInt("width", -1));
        entity.setHeight(jsonObject.optInt("height", -1));
        return entity;
    }

}
