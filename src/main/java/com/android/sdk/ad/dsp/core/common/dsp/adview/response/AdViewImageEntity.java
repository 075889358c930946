/*
 * Parses image descriptors (URL, width and height) from JSON for the native ad block.
 * parseJsonArray maps each element through parseJsonObject and drops any element that is not an
 * object.
 */
package com.android.sdk.ad.dsp.core.common.dsp.adview.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewImageEntity {

    // 图片地址
    private String mUrl;

    // 图片宽度
    private int mWidth;

    // 图片高度
    private int mHeight;

    /**
     * 获取 图片地址
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置 图片地址
     */
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * 获取 图片宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 设置 图片宽度
     */
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * 获取 图片高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 设置 图片高度
     */
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * 解析JSON数组
     */
    public static List<AdViewImageEntity> parseJsonArray(JSONArray jsonArray) {
        // Null or empty input gives null, not an empty list, and AdViewNativeEntity stores that
        // null as its image list.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<AdViewImageEntity> resultList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The list keeps the JSON order, so index 0 is the image the response entity takes as
            // the main picture.
            AdViewImageEntity image = parseJsonObject(jsonArray.optJSONObject(i));
            if (image != null) {
                resultList.add(image);
            }
        }

        return resultList;
    }

    /**
     * 解析JSON对象
     */
    public static AdViewImageEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AdViewImageEntity image = new AdViewImageEntity();
        image.setUrl(JSONUtils.optString(jsonObject, "url"));
        // A missing or non-numeric "w" or "h" becomes 0.
        image.setWidth(jsonObject.optInt("w", 0));
        image.setHeight(jsonObject.optInt("h", 0));
        return image;
    }
}
