/*
 * Holds one ad-slot configuration entry from the server and parses the server's configs array into
 * a list of these entries. SDKAdConfigManger feeds it both the cached JSON and fresh responses,
 * then matches the entries by SDK id, ad type and scene id.
 */
package com.android.sdk.ad.common.config;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKAdConfigInfoResp {
    // 配置id
    private String mConfigId;
    // 版本号
    private String mConfVersion;
    // SDK标识
    private String mSDKId;
    // 广告类型
    private int mAdType;
    // 渲染方式
    private int mRenderType;
    // 广告appid
    private String mAppId;
    // 广告代码位id
    private String mAdsoltId;
    // 广告位标识
    private String mSceneId;

    /**
     * Returns null, not an empty list, when the object is null, lacks configs, or holds an empty
     * array; callers treat null as no configuration. Each array element becomes one entry, in
     * array order.
     */
    public static List<SDKAdConfigInfoResp> parseConfigInfoList(JSONObject result) {
        JSONArray jsonArray = null;
        if (result != null && result.has("configs")) {
            jsonArray = result.optJSONArray("configs");
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            List<SDKAdConfigInfoResp> list = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                SDKAdConfigInfoResp configInfo = new SDKAdConfigInfoResp();
                JSONObject jsonObject = jsonArray.optJSONObject(index);

                configInfo.setConfigId(JSONUtils.optString(jsonObject, "configid"));
                configInfo.setConfVersion(JSONUtils.optString(jsonObject, "confVersion"));
                configInfo.setSDKId(JSONUtils.optString(jsonObject, "sdkId"));
                // Missing or non-numeric adType and renderType fall back to 0. The raw adType code
                // is later mapped by SDKAdConfigManger.getCustomizeAdType before comparison.
                configInfo.setAdType(jsonObject.optInt("adType", 0));
                configInfo.setRenderType(jsonObject.optInt("renderType", 0));
                configInfo.setAppId(JSONUtils.optString(jsonObject, "appId"));
                // JSON keys differ from field names here: adsoltid fills mAdsoltId and slotFlag
                // fills mSceneId, which is the value lookups compare against the caller's sceneId.
                configInfo.setAdsoltId(JSONUtils.optString(jsonObject, "adsoltid"));
                configInfo.setSceneId(JSONUtils.optString(jsonObject, "slotFlag"));
                list.add(configInfo);
            }
            return list;
        }

        return null;
    }

    public String getConfigId() {
        return mConfigId;
    }

    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    public String getConfVersion() {
        return mConfVersion;
    }

    public void setConfVersion(String confVersion) {
        this.mConfVersion = confVersion;
    }

    public String getSDKId() {
        return mSDKId;
    }

    public void setSDKId(String SDKId) {
        this.mSDKId = SDKId;
    }

    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        this.mAdType = adType;
    }

    public int getRenderType() {
        return mRenderType;
    }

    public void setRenderType(int renderType) {
        this.mRenderType = renderType;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getAdsoltId() {
        return mAdsoltId;
    }

    public void setAdsoltId(String adsoltId) {
        this.mAdsoltId = adsoltId;
    }

    public String getSceneId() {
        return mSceneId;
    }

    public void setSceneId(String sceneId) {
        this.mSceneId = sceneId;
    }
}
