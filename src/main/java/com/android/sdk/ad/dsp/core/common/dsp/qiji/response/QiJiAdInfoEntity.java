/*
 * Holds one ad from a DSP response and builds such ads from JSON. parseJsonArray walks the "rows"
 * array and calls parseJsonObject for each element, which copies the agreed response keys into the
 * setters. QiJiResponseEntity stores the resulting list and later maps each entry to a ZZAdEntity.
 * It picks the B or C image by DSP type and the action by the ad type.
 */
package com.android.sdk.ad.dsp.core.common.dsp.qiji.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 麒迹响应广告信息对象
 */
public class QiJiAdInfoEntity{

    /**
     * apk包md5
     */
    private String mApkMD5;
    /**
     * 点击后访问地址
     */
    private String mLinkUrl;
    /**
     * 图标地址
     */
    private String mIconUrl;
    /**
     * 大图C
     */
    private String mCImageUrl;
    /**
     * 广告id
     */
    private String mAdId;
    /**
     * APK下载地址
     */
    private String mApkUrl;
    /**
     * 大图B
     */
    private String mBImageUrl;
    /**
     * APK包名
     */
    private String mApkPackageName;
    /**
     * APP名称
     */
    private String mApkName;
    /**
     * 广告文字说明
     */
    private String mMessage;
    /**
     * 广告类型
     */
    private int mAdType;

    public String getApkMD5() {
        return mApkMD5;
    }

    public void setApkMD5(String apkMD5) {
        this.mApkMD5 = apkMD5;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getCImageUrl() {
        return mCImageUrl;
    }

    public void setCImageUrl(String cimageUrl) {
        this.mCImageUrl = cimageUrl;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String adId) {
        this.mAdId = adId;
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.mApkUrl = apkUrl;
    }

    public String getBImageUrl() {
        return mBImageUrl;
    }

    public void setBImageUrl(String bimageUrl) {
        this.mBImageUrl = bimageUrl;
    }

    public String getApkPackageName() {
        return mApkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.mApkPackageName = apkPackageName;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String apkname) {
        this.mApkName = apkname;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * This is the raw type from the response, or -1 when it is absent; QiJiResponseEntity maps 2
     * to browser, 1 or 3 to download, and anything else to other.
     */
    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int adType) {
        this.mAdType = adType;
    }

    /**
     * 解析麒迹响应广告参数Json数组, 生成麒迹响应广告对象列表
     *
     * @param jsonArray rows参数json数组
     * @return 麒迹响应广告对象列表, 为空, 表示数据不正常
     */
    public static List<QiJiAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        // A null or empty array returns null, not an empty list; QiJiResponseEntity treats both
        // null and empty lists as having no ads.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<QiJiAdInfoEntity> responseEntityList = new ArrayList<>();
        // Elements that are not JSON objects give null from optJSONObject and are skipped: [{…},
        // 5, {…}] yields two ads, and an array with no objects yields an empty list rather than
        // null.
        for (int i = 0; i < jsonArray.length(); i++) {
            QiJiAdInfoEntity responseEntity = parseJsonObject(jsonArray.optJSONObject(i));
            if (responseEntity != null) {
                responseEntityList.add(responseEntity);
            }
        }

        return responseEntityList;
    }

    /**
     * 解析麒迹响应广告参数Json对象, 生成麒迹响应广告对象
     *
     * @param jsonObject rows列表参数对象
     * @return QiJiAdInfoEntity
     */
    public static QiJiAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // 约定参数
        QiJiAdInfoEntity responseEntity = new QiJiAdInfoEntity();
        // The response keys differ from the field names; for example, "id" fills mAdId, "cimage"
        // fills mCImageUrl and "bimage" fills mBImageUrl.
        responseEntity.setApkMD5(JSONUtils.optString(jsonObject, "apkmd5"));
        responseEntity.setLinkUrl(JSONUtils.optString(jsonObject, "linkurl"));
        responseEntity.setIconUrl(JSONUtils.optString(jsonObject, "iconurl"));
        responseEntity.setCImageUrl(JSONUtils.optString(jsonObject, "cimage"));
        responseEntity.setAdId(JSONUtils.optString(jsonObject, "id"));
        responseEntity.setApkUrl(JSONUtils.optString(jsonObject, "apkurl"));
        responseEntity.setBImageUrl(JSONUtils.optString(jsonObject, "bimage"));
        responseEntity.setApkPackageName(JSONUtils.optString(jsonObject, "apkpackname"));
        responseEntity.setApkName(JSONUtils.optString(jsonObject, "apkname "));
        responseEntity.setMessage(JSONUtils.optString(jsonObject, "message"));
        // A missing or non-numeric adtype becomes -1, which getActionType in QiJiResponseEntity
        // turns into the other action type.
        responseEntity.setAdType(jsonObject.optInt("adtype", -1));
        return responseEntity;
    }

}
