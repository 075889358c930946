/*
 * Holds the native-template part of an ad: icon, image list, title, description and button text.
 * AdViewAdInfoEntity calls parseJsonObject for its "native" key, and parsing delegates the icon
 * and images to AdViewImageEntity. The response entity later takes the title, the description, the
 * icon URL and the first image URL from it.
 */
package com.android.sdk.ad.dsp.core.common.dsp.adview.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

public class AdViewNativeEntity {

    //icon对象
    private AdViewImageEntity mIcon;

    //原生图片列表
    private List<AdViewImageEntity> mImageList;

    //标题内容
    private String mTitle;

    //广告描述内容
    private String mDesc;

    //文字按钮区域描述
    private String mClickBtnText;

    /**
     * 获取icon对象
     */
    public AdViewImageEntity getIcon() {
        return mIcon;
    }

    /**
     * 设置icon对象
     */
    public void setIcon(AdViewImageEntity icon) {
        this.mIcon = icon;
    }

    /**
     * 获取原生图片列表
     */
    public List<AdViewImageEntity> getImageList() {
        return mImageList;
    }

    /**
     * 设置原生图片列表
     */
    public void setImageList(List<AdViewImageEntity> imageList) {
        this.mImageList = imageList;
    }

    /**
     * 获取标题内容
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置标题内容
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * 获取广告描述内容
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * 设置广告描述内容
     */
    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    /**
     * 获取文字按钮区域描述
     */
    public String getClickBtnText() {
        return mClickBtnText;
    }

    /**
     * 设置文字按钮区域描述
     */
    public void setClickBtnText(String mClickBtnText) {
        this.mClickBtnText = mClickBtnText;
    }

    /**
     * 解析JSON对象
     */
    public static AdViewNativeEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AdViewNativeEntity nativeEntity = new AdViewNativeEntity();
        // The icon is parsed only when the "icon" key exists; if its value is not an object, the
        // result is null.
        if (jsonObject.has("icon")) {
            nativeEntity.setIcon(AdViewImageEntity.parseJsonObject(jsonObject.optJSONObject("icon")));
        }
        // "logo" is read only when no icon came from "icon", either because the key is missing or
        // because its value is not an object.
        if (nativeEntity.getIcon() == null && jsonObject.has("logo")) {
            //有部分广告在"logo"字段中。
            nativeEntity.setIcon(AdViewImageEntity.parseJsonObject(jsonObject.optJSONObject("logo")));
        }

        // The image list stays null when "images" is absent, and it is also null for an empty
        // array.
        if (jsonObject.has("images")) {
            nativeEntity.setImageList(AdViewImageEntity.parseJsonArray(jsonObject.optJSONArray("images")));
        }
        nativeEntity.setTitle(JSONUtils.optString(jsonObject, "title"));
        nativeEntity.setDesc(JSONUtils.optString(jsonObject, "desc"));
        // When "desc" is empty the description is read from "desc2", and that value is kept even
        // if it is also empty.
        if (TextUtils.isEmpty(nativeEntity.getDesc())) {
            nativeEntity.setDesc(JSONUtils.optString(jsonObject, "desc2"));
        }
        nativeEntity.setClickBtnText(JSONUtils.optString(jsonObject, "ctatext"));
        return nativeEntity;
    }
}
