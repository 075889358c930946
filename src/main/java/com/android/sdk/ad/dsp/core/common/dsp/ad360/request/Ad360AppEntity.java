/*
 * Holds the requesting app's name, package and version, and writes them to JSON under "app_name",
 * "package_name" and "app_version". The list helper maps each element through generateJsonObject.
 * It drops null results and returns null, not an empty array, for a null or empty list.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App Info[应用信息]
 */
public class Ad360AppEntity {

    private String mAppName;

    private String mPackageName;

    private String mAppVersion;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public static JSONArray generateJsonArray(List<Ad360AppEntity> appList) {
        // Returning null here means a parent put with this value removes its key instead of
        // writing [].
        if (appList == null || appList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Ad360AppEntity app : appList) {
            JSONObject appJsonObject = generateJsonObject(app);
            if (appJsonObject != null) {
                jsonArray.put(appJsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * A null entity gives null. Null string fields are left out of the object, because
     * JSONObject.put with null removes the key.
     */
    public static JSONObject generateJsonObject(Ad360AppEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_name", entity.getAppName());
            jsonObject.put("package_name", entity.getPackageName());
            jsonObject.put("app_version", entity.getAppVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
