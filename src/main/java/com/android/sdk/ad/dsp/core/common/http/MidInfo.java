package com.android.sdk.ad.dsp.core.common.http;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import org.json.JSONObject;

public class MidInfo {

    public static MidInfo parseJSONObject(String jsonString) {
        if (TextUtils.isEmpty(jsonString))
            return null;

        MidInfo info = new MidInfo();
        try {
            JSONObject json = new JSONObject(jsonString);

            info.setCode(json.optLong("code", -1));
            info.setData(json.optString("data", ""));
        } catch (Throwable e) {
            LogUtils.u("", "<MID>解析MID对应JSON异常.", e);
        }
        return info;
    }

    public static JSONObject produceJSONObject(MidInfo midInfo) {
        if (midInfo == null)
            return null;

        JSONObject json = new JSONObject();
        try {
            json.put("code", midInfo.getCode());
            json.put("data", midInfo.getData());
        } catch (Throwable e) {
            LogUtils.u("", "<MID>根据MId信息对象生成JSON异常.", e);
        }
        return json;
    }

    private long mCode;

    private String mData;

    public long getCode() {
        return mCode;
    }

    public void setCode(long code) {
        this.mCode = code;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }
}
