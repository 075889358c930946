/*
 * Parses a native ad block into image, linked-image and title objects, each handed to its own
 * entity parser, plus logo and description strings. Ad360AdmEntity calls parseJsonObject for its
 * "native" key. parseJsonArray maps an array the same way, dropping elements that are not JSON
 * objects.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360NativeEntity {

    private Ad360ImgEntity mImg;

    private Ad360LinkedImgEntity mLinkedImg;

    private Ad360TitleEntity mTitle;

    private String mLogo;

    private String mDesc;

    public Ad360ImgEntity getImg() {
        return mImg;
    }

    public void setImg(Ad360ImgEntity img) {
        mImg = img;
    }

    public Ad360LinkedImgEntity getLinkedImg() {
        return mLinkedImg;
    }

    public void setLinkedImg(Ad360LinkedImgEntity linkedImg) {
        mLinkedImg = linkedImg;
    }

    public Ad360TitleEntity getTitle() {
        return mTitle;
    }

    public void setTitle(Ad360TitleEntity title) {
        mTitle = title;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public static List<Ad360NativeEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360NativeEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360NativeEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360NativeEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360NativeEntity entity = new Ad360NativeEntity();
        // Each nested part is set only when its key exists, so a missing key leaves the field
        // null. For img and linked_img, a key holding a non-object value also ends as null,
        // because optJSONObject returns null and their parsers return null for it.
        if (jsonObject.has("img")) {
            entity.setImg(Ad360ImgEntity.parseJsonObject(jsonObject.optJSONObject("img")));
        }

        if (jsonObject.has("linked_img")) {
            entity.setLinkedImg(Ad360LinkedImgEntity.parseJsonObject(jsonObject.optJSONObject("linked_img")));
        }

        if (jsonObject.has("title")) {
            entity.setTitle(Ad360TitleEntity.parseJsonObject(jsonObject.optJSONObject("title")));
        }

        // The logo is read as a plain string, not parsed into an image entity, so it carries no
        // width or height.
        entity.setLogo(JSONUtils.optString(jsonObject, "logo"));
        entity.setDesc(JSONUtils.optString(jsonObject, "desc"));
        return entity;
    }

}
