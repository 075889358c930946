/*
 * Holds the device description for the request and writes it to JSON. It nests the device-id list
 * as a JSON array built by Ad360DeviceIdEntity.generateJsonArray. Keys are written in a fixed
 * order inside one try block, so a failure part-way returns an object holding only the keys
 * written so far. The list helper maps each element, skips nulls, and returns null for a null or
 * empty list.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device Info[设备信息]
 */
public class Ad360DeviceEntity {

    /**
     * A null or empty list serializes to null, which removes the "device_id" key rather than
     * writing an empty array.
     */
    private List<Ad360DeviceIdEntity> mDeviceIdList; //设备ID列表

    private int mOsType;

    private String mOsVersion;

    private String mBrand;

    private String mModel;

    private int mDeviceType;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Stored as a double. JSONObject.put rejects NaN or infinite doubles with a JSONException.
     */
    private double mScreenDensity;//屏幕密度

    private int mScreenOrientation;//屏幕的方向

    private int mCarrierId;//运营商ID

    public List<Ad360DeviceIdEntity> getDeviceIdList() {
        return mDeviceIdList;
    }

    public void setDeviceIdList(List<Ad360DeviceIdEntity> mDeviceIdList) {
        this.mDeviceIdList = mDeviceIdList;
    }

    public int getOsType() {
        return mOsType;
    }

    public void setOsType(int mOsType) {
        this.mOsType = mOsType;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String mOsVersion) {
        this.mOsVersion = mOsVersion;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String mBrand) {
        this.mBrand = mBrand;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public double getScreenDensity() {
        return mScreenDensity;
    }

    public void setScreenDensity(double mScreenDensity) {
        this.mScreenDensity = mScreenDensity;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int mScreenOrientation) {
        this.mScreenOrientation = mScreenOrientation;
    }

    public int getCarrierId() {
        return mCarrierId;
    }

    public void setCarrierId(int mCarrierId) {
        this.mCarrierId = mCarrierId;
    }

    public static JSONArray generateJsonArray(List<Ad360DeviceEntity> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Ad360DeviceEntity device : deviceList) {
            JSONObject deviceJsonObject = generateJsonObject(device);
            if (deviceJsonObject != null) {
                jsonArray.put(deviceJsonObject);
            }
        }

        return jsonArray;
    }

    public static JSONObject generateJsonObject(Ad360DeviceEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // The nested array is built first. Whatever it returns, including null, decides
            // whether "device_id" appears at all.
            jsonObject.put("device_id", Ad360DeviceIdEntity.generateJsonArray(entity.getDeviceIdList()));
            jsonObject.put("os_type", entity.getOsType());
            jsonObject.put("os_version", entity.getOsVersion());
            jsonObject.put("brand", entity.getBrand());
            jsonObject.put("model", entity.getModel());
            jsonObject.put("device_type", entity.getDeviceType());
            jsonObject.put("screen_width", entity.getScreenWidth());
            jsonObject.put("screen_height", entity.getScreenHeight());
            // A NaN or infinite density throws here. The catch then returns the object without
            // "screen_orientation" and "carrier_id", because those puts are never reached.
            jsonObject.put("screen_density", entity.getScreenDensity());
            jsonObject.put("screen_orientation", entity.getScreenOrientation());
            jsonObject.put("carrier_id", entity.getCarrierId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
