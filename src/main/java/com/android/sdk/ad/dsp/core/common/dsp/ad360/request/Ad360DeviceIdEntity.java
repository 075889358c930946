/*
 * Holds one device identifier with numeric codes for its id type and hash type, and writes it as a
 * three-key JSON object. generateJsonArray wraps a list of these for the device object's
 * "device_id" field. It skips null results and returns null for a null or empty list.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备ID信息组
 */
public class Ad360DeviceIdEntity {

    private String mDeviceId;

    private int mDeviceIdType;

    private int mHashType;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getDeviceIdType() {
        return mDeviceIdType;
    }

    public void setDeviceIdType(int mDeviceIdType) {
        this.mDeviceIdType = mDeviceIdType;
    }

    public int getHashType() {
        return mHashType;
    }

    public void setHashType(int mHashType) {
        this.mHashType = mHashType;
    }

    /**
     * Returns null, not an empty array, when there are no ids. The enclosing device JSON then has
     * no "device_id" key.
     */
    public static JSONArray generateJsonArray(List<Ad360DeviceIdEntity> deviceIdList) {
        if (deviceIdList == null || deviceIdList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Ad360DeviceIdEntity deviceId : deviceIdList) {
            JSONObject deviceIdJsonObject = generateJsonObject(deviceId);
            if (deviceIdJsonObject != null) {
                jsonArray.put(deviceIdJsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * The two int codes are always written. The id string is left out when it is null, since put
     * with null removes the key.
     */
    public static JSONObject generateJsonObject(Ad360DeviceIdEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("device_id", entity.getDeviceId());
            jsonObject.put("device_id_type", entity.getDeviceIdType());
            jsonObject.put("hash_type", entity.getHashType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


}
