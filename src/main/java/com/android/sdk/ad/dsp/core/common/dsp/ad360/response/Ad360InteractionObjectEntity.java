/*
 * Parses a creative's interaction target into five strings: url, deep link, phone, mail and
 * message, each read with JSONUtils.optString under its own key. Ad360CreativeEntity calls
 * parseJsonObject for its "interaction_object" key. parseJsonArray maps an array element by
 * element and drops entries that are not JSON objects. No field depends on another, and none is
 * validated or normalized here.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360InteractionObjectEntity {

    private String mUrl;

    private String mDeepLink;

    // Phone number
    private String mPhone;

    // Mail
    private String mMail;

    // Message
    private String mMsg;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getMail() {
        return mMail;
    }

    public void setMail(String mail) {
        mMail = mail;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    /**
     * Returns null for a null or empty array, but returns an empty list when no element is an
     * object, e.g. [1, 2].
     */
    public static List<Ad360InteractionObjectEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360InteractionObjectEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360InteractionObjectEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360InteractionObjectEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // All five keys are read whatever the creative's interaction type is, so the consumer
        // decides which one applies.
        Ad360InteractionObjectEntity entity = new Ad360InteractionObjectEntity();
        entity.setUrl(JSONUtils.optString(jsonObject, "url"));
        entity.setDeepLink(JSONUtils.optString(jsonObject, "deep_link"));
        entity.setPhone(JSONUtils.optString(jsonObject, "phone"));
        entity.setMail(JSONUtils.optString(jsonObject, "mail"));
        entity.setMsg(JSONUtils.optString(jsonObject, "msg"));
        return entity;
    }

}
