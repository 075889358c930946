/*
 * Holds the identifiers sent to the DSP config endpoint and serializes them into one JSONObject.
 * Each setter fills one field, and generateJsonObject writes them under fixed keys, adding the
 * stored config ids and versions read from the config table and a constant versionDate string.
 */
package com.android.sdk.ad.dsp.core.common.config.request;

import java.util.List;

import org.json.JSONObject;

public class RequestEntity {
    private String mMId;                                     // 广告主媒体Id
    private String mAppId;                                   // 应用id
    private String mChannelId;                               // 接入AdSDK app渠道id
    private String mSubChannelId;                            // 接入AdSDK app子渠道id;
    private String mImei;                                    // 设备imei
    private String mImsi;                                    // 运营商标识号
    /**
     * generateJsonObject never reads this list; dspConfs is always built from the config table.
     */
    private List<DspConfigInfoEntity> mDspConfigInfoList;    // 广告位集合
    private String mVersion;                                 // AdSDK版本
    private String mAndroidId;                               // AndroidId

    /*获取广告主媒体Id*/
    public String getMId() {
        return mMId;
    }

    /*设置广告主媒体Id*/
    public void setMId(String mId) {
        this.mMId = mId;
    }

    /*获取应用id*/
    public String getAppId() {
        return mAppId;
    }

    /*设置应用id*/
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /*获取接入AdSDK app渠道id*/
    public String getChannelId() {
        return mChannelId;
    }

    /*设置接入AdSDK app渠道id*/
    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /*获取接入AdSDK app子渠道id*/
    public String getSubChannelId() {
        return mSubChannelId;
    }

    /*设置接入AdSDK app子渠道id*/
    public void setSubChannelId(String subChannelId) {
        this.mSubChannelId = subChannelId;
    }

    /*获取设备imei*/
    public String getImei() {
        return mImei;
    }

    /*设置设备imei*/
    public void setImei(String imei) {
        this.mImei = imei;
    }

    /*获取运营商标识号*/
    public String getImsi() {
        return mImsi;
    }

    /*设置运营商标识号*/
    public void setImsi(String imsi) {
        this.mImsi = imsi;
    }

    /*获取广告位集合*/
    public List<DspConfigInfoEntity> getDspConfigInfoList() {
        return mDspConfigInfoList;
    }

    /*设置广告位集合*/
    public void setDspConfigInfoList(List<DspConfigInfoEntity> dspConfigInfoList) {
        this.mDspConfigInfoList = dspConfigInfoList;
    }

    /*获取AdSDK版本*/
    public String getVersion() {
        return mVersion;
    }

    /*设置AdSDK版本*/
    public void setVersion(String version) {
        this.mVersion = version;
    }

    /*获取AndroidId*/
    public String getAndroidId() {
        return mAndroidId;
    }

    /*设置AndroidId*/
    public void setAndroidId(String androidId) {
        this.mAndroidId = androidId;
    }

    /**
     * 把实体类转换成JSONObject
     */
    public static JSONObject generateJsonObject(RequestEntity requestEntity) {
        // With Android's org.json, putting a null value removes the key, so any field left null is
        // simply absent from the output rather than written as null.
        if (null == requestEntity) return null;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mid", requestEntity.getMId());
            jsonObject.put("appid", requestEntity.getAppId());
            jsonObject.put("channelId", requestEntity.getChannelId());
            jsonObject.put("subChannelId", requestEntity.getSubChannelId());
            jsonObject.put("imei", requestEntity.getImei());
            jsonObject.put("imsi", requestEntity.getImsi());
            // The stored config list is sent, so the server can see which config ids and versions
            // are held locally; the key is omitted when none are stored.
            jsonObject.put("dspConfs", DspConfigInfoEntity.generateJsonArray());
            jsonObject.put("version", requestEntity.getVersion());
            jsonObject.put("versionDate", "20180104");
            jsonObject.put("androidId", requestEntity.getAndroidId());
        } catch (Exception e) {
            // If a put throws, the keys already written are kept and the partial object is
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
