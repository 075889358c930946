/*
 * Holds an ad's app details (icon URL, name and package name), filled by parseJsonObject from the
 * ad's "app" JSON object through JSONUtils.optString.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import org.json.JSONObject;

public class HuZhongAppInfoEntity {

    private String mIconUrl;// ICON 地址。
    private String mAppName;// App 名称。
    private String mPackageName;// 包名。

    public HuZhongAppInfoEntity() {

    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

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

    /**
     * Returns null for a null object. Of the three fields, the response entity reads only the
     * package name when building a ZZAdEntity.
     */
    public static HuZhongAppInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        HuZhongAppInfoEntity entity = new HuZhongAppInfoEntity();
        entity.setIconUrl(JSONUtils.optString(jsonObject, "icon_url"));
        entity.setAppName(JSONUtils.optString(jsonObject, "name"));
        entity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
        return entity;
    }
}
