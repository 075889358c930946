package com.zz.sdk.core.common.config.request;

import java.util.List;

import org.json.JSONObject;

/**
 * Device and channel identifiers for the config request; generateJsonObject turns it into the
 * request body.
 */
public class RequestEntity {

    private String mMId;// 媒体id
    private String mAppId;// 应用id
    private String mChannelId;// 渠道id
    private String mSubChannelId;// 子渠道id
    private String mImei;// 手机id
    private String mImsi;// 用户id
    private List<DspConfigInfoEntity> mDspConfigInfoList;// dsp配置信息列表
    private String mVersion;// sdk的版本号
    private String mAndroidId;// Android id

    /**
     * @return the mid
     */
    public String getMId() {
        return mMId;
    }

    /**
     * @param mid the mid to set
     */
    public void setMId(String mid) {
        this.mMId = mid;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * @return the channelId
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /**
     * @return the subChannelId
     */
    public String getSubChannelId() {
        return mSubChannelId;
    }

    /**
     * @param subChannelId the subChannelId to set
     */
    public void setSubChannelId(String subChannelId) {
        this.mSubChannelId = subChannelId;
    }

    /**
     * @return the imei
     */
    public String getImei() {
        return mImei;
    }

    /**
     * @param imei the imei to set
     */
    public void setImei(String imei) {
        this.mImei = imei;
    }

    /**
     * @return the imsi
     */
    public String getImsi() {
        return mImsi;
    }

    /**
     * @param imsi the imsi to set
     */
    public void setImsi(String imsi) {
        this.mImsi = imsi;
    }

    /**
     * @return the dspConfigInfoList
     */
    public List<DspConfigInfoEntity> getDspConfigInfoList() {
        return mDspConfigInfoList;
    }

    /**
     * @param dspConfigInfoList the dspConfigInfoList to set
     */
    public void setDspConfigInfoList(List<DspConfigInfoEntity> dspConfigInfoList) {
        this.mDspConfigInfoList = dspConfigInfoList;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * @return the androidId
     */
    public String getAndroidId() {
        return mAndroidId;
    }

    /**
     * @param androidId the androidId to set
     */
    public void setAndroidId(String androidId) {
        this.mAndroidId = androidId;
    }

    public static JSONObject generateJsonObject(RequestEntity requestEntity) {
        // A null entity gives null, not an empty object.
        if (null == requestEntity) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Any identifier that is null is left out of the JSON, since put with a null value
            // removes the key.
            jsonObject.put("mid", requestEntity.getMId());
            jsonObject.put("appid", requestEntity.getAppId());
            jsonObject.put("channelId", requestEntity.getChannelId());
            jsonObject.put("subChannelId", requestEntity.getSubChannelId());
            jsonObject.put("imei", requestEntity.getImei());
            jsonObject.put("imsi", requestEntity.getImsi());
            // dspConfs is built from the config table at call time, not from getDspConfigInfoList.
            // If no row is usable the key is absent.
            jsonObject.put("dspConfs", DspConfigInfoEntity.generateJsonArray());
            jsonObject.put("version", requestEntity.getVersion());
            // A fixed literal, sent regardless of the version field.
            jsonObject.put("versionDate",
                    "20180104");
            jsonObject.put("androidId", requestEntity.getAndroidId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
