/*
 * Parses the "linked_img" object of a native ad into a url plus width and height. It has the same
 * shape and parsing rules as Ad360ImgEntity but is a separate type. Ad360NativeEntity calls
 * parseJsonObject, and parseJsonArray maps each array element while skipping non-objects.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360LinkedImgEntity {

    private String mUrl;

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

    public static List<Ad360LinkedImgEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360LinkedImgEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360LinkedImgEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360LinkedImgEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360LinkedImgEntity entity = new Ad360LinkedImgEntity();
        entity.setUrl(JSONUtils.optString(jsonObject, "url"));
        // optInt returns -1 when the key is missing or its value can't be read as a number, e.g.
        // "auto". A numeric string such as "320" becomes 320.
        entity.setWidth(jsonObject.optInt("width", -1));
        entity.setHeight(jsonObject.optInt("height", -1));
        return entity;
    }

}
