/*
 * Top-level request body. It aggregates bid and user ids, an app object, a device object and a
 * list of ad slots, along with IP, user agent, network type, coordinates and an ext field.
 * generateJsonObject serializes it in one pass and delegates each nested part to that type's own
 * static helper. A nested helper that returns null makes its key vanish rather than appear as
 * null.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONObject;

/**
 * 360 Dsp 请求参数实体类
 */
public class Ad360RequestEntity {

    private String mBid;//Bid Request ID

    private Ad360AppEntity mApp;//App Info[应用信息]

    private Ad360DeviceEntity mDevice;//Device Info[设备信息]

    private List<Ad360AdSlotEntity> mAdspaceList;//Adspace Info[广告位信息]

    private String mUid;//Uid

    private String mIp;//IP地址

    private String mUserAgent;//用户代理信息

    /**
     * Primitive field, so it defaults to 0 and is serialized as 0 when never set.
     */
    private int mNetworkType;//网络类型

    /**
     * Longitude and latitude default to 0.0 and are always written, even when no location was set.
     */
    private double mLongitude;//经度

    private double mLatitude;//纬度

    /**
     * Left null unless setExt is called, in which case the "ext" key is absent from the JSON.
     */
    private String mExt;//保留字段

    public String getBid() {
        return mBid;
    }

    public void setBid(String mBid) {
        this.mBid = mBid;
    }

    public Ad360AppEntity getApp() {
        return mApp;
    }

    public void setApp(Ad360AppEntity mApp) {
        this.mApp = mApp;
    }

    public Ad360DeviceEntity getDevice() {
        return mDevice;
    }

    public void setDevice(Ad360DeviceEntity mDevice) {
        this.mDevice = mDevice;
    }

    public List<Ad360AdSlotEntity> getAdspaceList() {
        return mAdspaceList;
    }

    public void setAdspaceList(List<Ad360AdSlotEntity> mAdspaceList) {
        this.mAdspaceList = mAdspaceList;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String mUserAgent) {
        this.mUserAgent = mUserAgent;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(int mNetworkType) {
        this.mNetworkType = mNetworkType;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getExt() {
        return mExt;
    }

    public void setExt(String mExt) {
        this.mExt = mExt;
    }

    /**
     * Keys are written in a fixed order inside one try block. An exception is printed and the
     * object is returned with only the keys written before it.
     */
    public static JSONObject generateJsonObject(Ad360RequestEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("bid", entity.getBid());
            jsonObject.put("app", Ad360AppEntity.generateJsonObject(entity.getApp()));
            jsonObject.put("device", Ad360DeviceEntity.generateJsonObject(entity.getDevice()));
            // A null or empty slot list makes the helper return null, and the "adspaces" key is
            // then left out.
            jsonObject.put("adspaces", Ad360AdSlotEntity.generateJsonArray(entity.getAdspaceList()));
            jsonObject.put("uid", entity.getUid());
            jsonObject.put("ip", entity.getIp());
            jsonObject.put("user_agent", entity.getUserAgent());
            jsonObject.put("network_type", entity.getNetworkType());
            // A NaN or infinite coordinate makes this put throw. "latitude" and "ext" are then
            // missing from the returned object.
            jsonObject.put("longitude", entity.getLongitude());
            jsonObject.put("latitude", entity.getLatitude());
            jsonObject.put("ext", entity.getExt());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
