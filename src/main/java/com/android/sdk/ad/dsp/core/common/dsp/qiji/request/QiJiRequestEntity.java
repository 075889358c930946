/*
 * Holds the fields of an ad request as typed members with getters and setters, and serializes them
 * into a flat JSON object with generateJsonObject. Its keys are the same ones
 * QiJiManager.createRequestParame writes into the "a" node, but it has no event-state, ad ID or ad
 * type field. The object sends nothing itself; it only carries values set by its caller.
 */
package com.android.sdk.ad.dsp.core.common.dsp.qiji.request;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import org.json.JSONObject;

/**
 * 麒迹Dsp广告请求对象
 */
public class QiJiRequestEntity {

    /**
     * 设备IMSI
     */
    private String mImsi;
    /**
     * 设备IMEI
     */
    private String mImei;
    /**
     * 手机IP地址
     */
    private String mIp;
    /**
     * app包名
     */
    private String mAppPackageName;
    /**
     * 媒体渠道
     */
    private String mDitch;
    /**
     * 程序版本号
     */
    private int mAppVersionCode;
    /**
     * 程序版本名称
     */
    private String mAppVersionName;
    /**
     * 麒迹分配appid
     */
    private String mQiJiId;
    /**
     * 广告类型
     */
    private int mPublishType;
    /**
     * 网络信息
     */
    private String mNetworkInfo;
    /**
     * 手机MAC地址
     */
    private String mMacAddress;
    /**
     * 程序名称
     */
    private String mAppName;
    /**
     * 拉取数量
     */
    private int mAdCount;
    /**
     * 是否是平板电脑
     */
    private int mIsPC;

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(String imsi) {
        this.mImsi = imsi;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.mAppPackageName = appPackageName;
    }

    public String getDitch() {
        return mDitch;
    }

    public void setDitch(String ditch) {
        this.mDitch = ditch;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.mAppVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.mAppVersionName = appVersionName;
    }

    public String getQiJiId() {
        return mQiJiId;
    }

    public void setQiJiId(String qiJiId) {
        this.mQiJiId = qiJiId;
    }

    public int getPublishType() {
        return mPublishType;
    }

    public void setPublishType(int publishType) {
        this.mPublishType = publishType;
    }

    public String getNetworkInfo() {
        return mNetworkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.mNetworkInfo = networkInfo;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public void setAdCount(int adCount) {
        this.mAdCount = adCount;
    }

    public int getIsPC() {
        return mIsPC;
    }

    public void setIsPC(int isPC) {
        this.mIsPC = isPC;
    }

    /**
     * 根据对象创建Json参数对象
     *
     * @param requestEntity 对象
     * @return JSONObject
     */
    public static JSONObject generateJsonObject(QiJiRequestEntity requestEntity) {
        // A null entity gives null rather than an empty object, so callers must check for null.
        if (requestEntity == null) {
            return null;
        }
        // An unset String field is null, and JSONObject.put with a null value removes the key, so
        // that field is absent from the output; unset int fields are written as 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imsi", requestEntity.getImsi());
            jsonObject.put("imei", requestEntity.getImei());
            jsonObject.put("ip", requestEntity.getIp());
            jsonObject.put("apppackagename", requestEntity.getAppPackageName());
            jsonObject.put("ditch", requestEntity.getDitch());
            jsonObject.put("appversioncode", requestEntity.getAppVersionCode());
            jsonObject.put("appversionname", requestEntity.getAppVersionName());
            jsonObject.put("qiji_id", requestEntity.getQiJiId());
            // publishType, adcount and ispc are written here as numbers, whereas
            // QiJiManager.createRequestParame sends each of them as the string "1".
            jsonObject.put("publishType", requestEntity.getPublishType());
            jsonObject.put("networkinfo", requestEntity.getNetworkInfo());
            jsonObject.put("macaddress", requestEntity.getMacAddress());
            jsonObject.put("appname", requestEntity.getAppName());
            jsonObject.put("adcount", requestEntity.getAdCount());
            jsonObject.put("ispc", requestEntity.getIsPC());
        } catch (Exception e) {
            // If a put throws, the keys added before it remain and the partial object is still
            // returned.
            LogUtils.printStackTrace(e);
        }
        return jsonObject;
    }
}
