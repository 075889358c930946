/*
 * Holds every parameter of one ad request as a mutable bean and turns it into the JSON body.
 * Setters store values without checks or copies, so list and entity fields keep the caller's
 * references. KDXFManager fills one instance field by field and passes it to generateJsonObject,
 * which reads the getters and writes fixed lowercase keys. Unset strings stay null and unset
 * numbers stay 0, and that decides which keys appear.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.request;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class KDXFRequestEntity {

    /**
     * 广告单元ID
     */
    private String mAdUnitId;
    /**
     * 请求广告素材类型
     */
    private String mTramaterialType;
    /**
     * 是否支持响应deeplink链接
     * 0-不支持
     * 1-支持
     */
    private int mIsSupportDeeplink;
    /**
     * 设备类型：
     * 0-手机
     * 1-平板
     */
    private int mDeviceType;
    /**
     * 操作系统
     */
    private String mOs;
    /**
     * 操作系统版本，如：5.1.1
     */
    private String mOsVersion;
    /**
     * 安卓设备ID
     */
    private String mAndroidId;
    /**
     * 国际唯一设备标识符
     */
    private String mImei;
    /**
     * mac地址
     */
    private String mMac;
    /**
     * Android OS Advertising API Id
     */
    private String mAAId;
    /**
     * Android设备密度
     */
    private String mDensity;
    /**
     * 运营商标识
     * 中国移动：  46000、46002、46007
     * 中国联通：  46001、46006
     * 中国电信：  46003、46005、46011
     * 中国广电：  46015
     */
    private String mOperator;
    /**
     * 设备接入网络类型:
     * 0-未知
     * 1-有线网络
     * 2-WIFI
     * 3-蜂窝数据网络未知
     * 4-2G
     * 5-3G
     * 6-4G
     */
    private int mNet;
    /**
     * 设备当前IP地址
     */
    private String mIp;
    /**
     * User Agent
     */
    private String mUA;
    /**
     * 发送广告请求时的时间戳
     */
    private long mTs;
    /**
     * 广告位宽度
     */
    private String mAdW;
    /**
     * 广告位高度
     */
    private String mAdH;
    /**
     * 屏幕宽度
     */
    private String mDvW;
    /**
     * 屏幕高度
     */
    private String mDvH;
    /**
     * 屏幕方向
     * 0：竖屏
     * 1：横屏
     */
    private String mOrientation;
    /**
     * 设备制造商
     */
    private String mVendor;
    /**
     * 设备型号
     */
    private String mModel;
    /**
     * 语言地区
     */
    private String mLan;
    /**
     * 经纬度
     */
    private String mGeo;
    /**
     * WIFI接入点
     */
    private String mSsId;
    /**
     * 开机参数
     * 0:进应用
     * 1:开机
     */
    private int mIsBoot;
    /**
     * 批量请求记录数量
     */
    private String mBatchCnt;
    /**
     * 基站参数
     */
    private KDXFCsInfoEntity mCsInfo;
    /**
     * appid
     */
    private String mAppId;
    /**
     * appname
     */
    private String mAppName;
    /**
     * package 包名
     */
    private String mPackageName;
    /**
     * 媒体进入应用市场的曝光方式
     */
    private int mMkt;
    /**
     * 媒体进入应用市场的曝光方式关联字段
     */
    private int mMktSN;
    /**
     * 超链接类型
     */
    private int mMktCat;
    /**
     * 应用市场特例过滤词
     */
    private String mMktTag;
    /**
     * app分类标签
     */
    private List<String> mTagList;
    /**
     * 媒体在该app中的内容分类标签
     */
    private List<String> mContextList;
    /**
     * 调试信息
     */
    private KDXFDebugEntity mDebug;

    /**
     * Every String, list and nested entity starts as null; the ints and the long start at 0.
     */
    public KDXFRequestEntity() {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public String getTramaterialType() {
        return mTramaterialType;
    }

    public void setTramaterialType(String tramaterialType) {
        this.mTramaterialType = tramaterialType;
    }

    public int getIsSupportDeeplink() {
        return mIsSupportDeeplink;
    }

    /**
     * Only 0 and 1 are documented, but the value is stored without a range check.
     */
    public void setIsSupportDeeplink(int isSupportDeeplink) {
        this.mIsSupportDeeplink = isSupportDeeplink;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * KDXFManager passes 0 for a phone and 1 otherwise.
     */
    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getOs() {
        return mOs;
    }

    public void setOs(String os) {
        this.mOs = os;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        this.mOsVersion = osVersion;
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Serialized under the key "adid"; the advertising id has its own key, "aaid".
     */
    public void setAndroidId(String androidId) {
        this.mAndroidId = androidId;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public String getAAId() {
        return mAAId;
    }

    /**
     * KDXFManager never calls this, so its requests carry no "aaid" key, because a null value is
     * dropped.
     */
    public void setAAId(String AAId) {
        this.mAAId = AAId;
    }

    public String getDensity() {
        return mDensity;
    }

    /**
     * Density is sent as text; KDXFManager converts the dpi integer with String.valueOf, so 480
     * becomes "480".
     */
    public void setDensity(String density) {
        this.mDensity = density;
    }

    public String getOperator() {
        return mOperator;
    }

    public void setOperator(String operator) {
        this.mOperator = operator;
    }

    public int getNet() {
        return mNet;
    }

    /**
     * Expects the 0–6 coding in the field comment; KDXFManager converts its helper's numbering
     * before calling this.
     */
    public void setNet(int net) {
        this.mNet = net;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public String getUA() {
        return mUA;
    }

    public void setUA(String UA) {
        this.mUA = UA;
    }

    public long getTs() {
        return mTs;
    }

    /**
     * KDXFManager passes System.currentTimeMillis(), so the unit is milliseconds.
     */
    public void setTs(long ts) {
        this.mTs = ts;
    }

    public String getAdW() {
        return mAdW;
    }

    /**
     * Width and height are strings, so "600" rather than the number 600 reaches the JSON.
     */
    public void setAdW(String adW) {
        this.mAdW = adW;
    }

    public String getAdH() {
        return mAdH;
    }

    public void setAdH(String adH) {
        this.mAdH = adH;
    }

    public String getDvW() {
        return mDvW;
    }

    public void setDvW(String dvW) {
        this.mDvW = dvW;
    }

    public String getDvH() {
        return mDvH;
    }

    public void setDvH(String dvH) {
        this.mDvH = dvH;
    }

    public String getOrientation() {
        return mOrientation;
    }

    /**
     * Stored as the string "0" or "1", unlike deviceType, which is an int.
     */
    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    public String getVendor() {
        return mVendor;
    }

    public void setVendor(String vendor) {
        this.mVendor = vendor;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getLan() {
        return mLan;
    }

    public void setLan(String lan) {
        this.mLan = lan;
    }

    public String getGeo() {
        return mGeo;
    }

    /**
     * A null or empty value makes generateJsonObject leave out the geo key entirely.
     */
    public void setGeo(String geo) {
        this.mGeo = geo;
    }

    public String getSsId() {
        return mSsId;
    }

    public void setSsId(String ssId) {
        this.mSsId = ssId;
    }

    public int getIsBoot() {
        return mIsBoot;
    }

    public void setIsBoot(int isBoot) {
        this.mIsBoot = isBoot;
    }

    public String getBatchCnt() {
        return mBatchCnt;
    }

    /**
     * Kept as a string; KDXFManager always sends "1".
     */
    public void setBatchCnt(String batchCnt) {
        this.mBatchCnt = batchCnt;
    }

    public KDXFCsInfoEntity getCsInfo() {
        return mCsInfo;
    }

    public void setCsInfo(KDXFCsInfoEntity csInfo) {
        this.mCsInfo = csInfo;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getMkt() {
        return mMkt;
    }

    public void setMkt(int mkt) {
        this.mMkt = mkt;
    }

    public int getMktSN() {
        return mMktSN;
    }

    public void setMktSN(int mktSN) {
        this.mMktSN = mktSN;
    }

    public int getMktCat() {
        return mMktCat;
    }

    public void setMktCat(int mktCat) {
        this.mMktCat = mktCat;
    }

    public String getMktTag() {
        return mMktTag;
    }

    public void setMktTag(String mktTag) {
        this.mMktTag = mktTag;
    }

    public List<String> getTagList() {
        return mTagList;
    }

    public void setTagList(List<String> tagList) {
        this.mTagList = tagList;
    }

    public List<String> getContextList() {
        return mContextList;
    }

    public void setContextList(List<String> contextList) {
        this.mContextList = contextList;
    }

    public KDXFDebugEntity getDebug() {
        return mDebug;
    }

    public void setDebug(KDXFDebugEntity debug) {
        this.mDebug = debug;
    }

    /**
     * 生成请求参数
     */
    public static JSONObject generateJsonObject(KDXFRequestEntity requestEntity) {
        // createRequestParam always passes a non-null entity, so this branch is not reached from
        // there.
        if (requestEntity == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // The keys written are exactly those put below. Fields without a put here, such as csInfo,
        // the mkt fields, the tag and context lists and debug, never reach the JSON.
        try {
            // Android's JSONObject.put removes the key when the value is null, so any string left
            // unset is omitted. Int and long fields are always written, as 0 when unset.
            jsonObject.put("adunitid", requestEntity.getAdUnitId());
            jsonObject.put("tramaterialtype", requestEntity.getTramaterialType());
            jsonObject.put("is_support_deeplink", requestEntity.getIsSupportDeeplink());
            jsonObject.put("devicetype", requestEntity.getDeviceType());
            jsonObject.put("os", requestEntity.getOs());
            jsonObject.put("osv", requestEntity.getOsVersion());
            jsonObject.put("adid", requestEntity.getAndroidId());
            jsonObject.put("imei", requestEntity.getImei());
            jsonObject.put("mac", requestEntity.getMac());
            jsonObject.put("aaid", requestEntity.getAAId());
            jsonObject.put("density", requestEntity.getDensity());
            jsonObject.put("operator", requestEntity.getOperator());
            jsonObject.put("net", requestEntity.getNet());
            jsonObject.put("ip", requestEntity.getIp());
            jsonObject.put("ua", requestEntity.getUA());
            // Written as a JSON number; a long keeps the full millisecond value.
            jsonObject.put("ts", requestEntity.getTs());
            jsonObject.put("adw", requestEntity.getAdW());
            jsonObject.put("adh", requestEntity.getAdH());
            jsonObject.put("dvw", requestEntity.getDvW());
            jsonObject.put("dvh", requestEntity.getDvH());
            jsonObject.put("orientation", requestEntity.getOrientation());
            jsonObject.put("vendor", requestEntity.getVendor());
            jsonObject.put("model", requestEntity.getModel());
            jsonObject.put("lan", requestEntity.getLan());
            // Geo is the only key guarded by an emptiness check: an empty string is skipped here,
            // while an empty ssid below is still written.
            if (!TextUtils.isEmpty(requestEntity.getGeo())) {
                jsonObject.put("geo", requestEntity.getGeo());
            }
            jsonObject.put("ssid", requestEntity.getSsId());
            jsonObject.put("isboot", requestEntity.getIsBoot());
            jsonObject.put("batch_cnt", requestEntity.getBatchCnt());
            jsonObject.put("appid", requestEntity.getAppId());
            jsonObject.put("appname", requestEntity.getAppName());
            jsonObject.put("pkgname", requestEntity.getPackageName());
        } catch (Exception e) {
            // After a failure, the partly filled object is still returned, so keys added before it
            // are sent.
            LogUtils.printStackTrace(e);
        }
        return jsonObject;
    }
}
