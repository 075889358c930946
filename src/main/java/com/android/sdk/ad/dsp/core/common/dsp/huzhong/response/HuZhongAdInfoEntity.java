/*
 * Holds one ad from the ad source's JSON response and builds it from that JSON. parseJsonArray
 * walks the "ad" array and calls parseJsonObject on each element. parseJsonObject copies the
 * scalar fields and parses the nested "app" object with the app-info entity class. It also turns
 * each tracking-link array, and the "imp" object as a map keyed by Long, into stored values
 * through StringUtils and StatisticsUtils.createEventUrlForGet. The second-request flag does not
 * come from the ad JSON: the caller passes it in and it is stored as given. The static mime checks
 * let callers classify the creative from its mime string.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuZhongAdInfoEntity {

    /**
     * Raw codes found in the "action" field. Any other value, including the -1 that
     * parseJsonObject stores when the key is missing, maps to the "other" action in the response
     * entity's getActionType.
     */
    protected static final int ACTION_TYPE_DOWNLOAD = 0;
    protected static final int ACTION_TYPE_BROWSE_INNER = 1;

    private int mActionType;// 点击行为，0表示下载，1表示详情页。
    private String mAdId;// 广告id。
    private HuZhongAppInfoEntity mAppInfo;// 广告对应App的信息。
    private String mDesc;// 描述信息。
    private int mWidth;// 创意素材的宽。
    private int mHeight;// 创意素材的高。
    private String mMime;// 创意类型。
    /**
     * Read from the "sid" key.
     */
    private String mAdSlotId;
    private String mSrc;// 广告的素材(或包含广告素材地址)。
    private List<String> mExtUrlList;// 拓展追踪链接。
    private String mTitle;// 广告标题。
    private String mDetailUrl;// 落地页/详情页/直接下载链接。
    private String mDeepLinkUrl;// Deeplink 链接。
    /**
     * Deeplink click tracking links, read from "dp_clk" and passed through createEventUrlForGet
     * like the other event lists.
     */
    private List<String> mClickDeepLinkUrlList;
    private Map<Long, List<String>> mShowUrlMap;// 广告曝光统计链接。
    private List<String> mClickUrlList;// 广告点击统计链接。
    private List<String> mDownStartUrlList;// 开始下载统计链接。
    private List<String> mDownSuccUrlList;// 下载完成统计链接。
    private List<String> mInstallStartUrlList;// 开始安装统计链接。
    private List<String> mInstallSuccUrlList;// 安装完成统计链接。

    /**
     * True when the response's ext.use_clickid equals 1. It only changes the result for download
     * ads, which then map to the second-request download action.
     */
    private boolean mIsSecondReq;

    public HuZhongAdInfoEntity() {

    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int mActionType) {
        this.mActionType = mActionType;
    }

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String mAdId) {
        this.mAdId = mAdId;
    }

    public HuZhongAppInfoEntity getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(HuZhongAppInfoEntity mAppInfo) {
        this.mAppInfo = mAppInfo;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mMime) {
        this.mMime = mMime;
    }

    public String getAdSlotId() {
        return mAdSlotId;
    }

    public void setAdSlotId(String mAdSlotId) {
        this.mAdSlotId = mAdSlotId;
    }

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String mSrc) {
        this.mSrc = mSrc;
    }

    public List<String> getExtUrlList() {
        return mExtUrlList;
    }

    public void setExtUrlList(List<String> mExtUrlList) {
        this.mExtUrlList = mExtUrlList;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public void setDetailUrl(String mDetailUrl) {
        this.mDetailUrl = mDetailUrl;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public void setDeepLinkUrl(String mDeepLinkUrl) {
        this.mDeepLinkUrl = mDeepLinkUrl;
    }

    public List<String> getClickDeepLinkUrlList() {
        return mClickDeepLinkUrlList;
    }

    public void setClickDeepLinkUrlList(List<String> mClickDeepLinkUrlList) {
        this.mClickDeepLinkUrlList = mClickDeepLinkUrlList;
    }

    public Map<Long, List<String>> getShowUrlMap() {
        return mShowUrlMap;
    }

    public void setShowUrlMap(Map<Long, List<String>> mShowUrlMap) {
        this.mShowUrlMap = mShowUrlMap;
    }

    public List<String> getClickUrlList() {
        return mClickUrlList;
    }

    public void setClickUrlList(List<String> mClickUrlList) {
        this.mClickUrlList = mClickUrlList;
    }

    public List<String> getDownStartUrlList() {
        return mDownStartUrlList;
    }

    public void setDownStartUrlList(List<String> mDownStartUrlList) {
        this.mDownStartUrlList = mDownStartUrlList;
    }

    public List<String> getDownSuccUrlList() {
        return mDownSuccUrlList;
    }

    public void setDownSuccUrlList(List<String> mDownSuccUrlList) {
        this.mDownSuccUrlList = mDownSuccUrlList;
    }

    public List<String> getInstallStartUrlList() {
        return mInstallStartUrlList;
    }

    public void setInstallStartUrlList(List<String> mInstallStartUrlList) {
        this.mInstallStartUrlList = mInstallStartUrlList;
    }

    public List<String> getInstallSuccUrlList() {
        return mInstallSuccUrlList;
    }

    public void setInstallSuccUrlList(List<String> mInstallSuccUrlList) {
        this.mInstallSuccUrlList = mInstallSuccUrlList;
    }

    public boolean isSecondReq() {
        return mIsSecondReq;
    }

    public void setIsSecondReq(boolean mIsSecondReq) {
        this.mIsSecondReq = mIsSecondReq;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Elements that are not JSON
     * objects make optJSONObject return null and are skipped, so the list can be shorter than the
     * array: [{...}, 5, {...}] gives two entries. If no element is an object, the result is an
     * empty list.
     */
    public static List<HuZhongAdInfoEntity> parseJsonArray(JSONArray jsonArray, boolean bIsSecondReq) {
        if (null == jsonArray || jsonArray.length() <= 0) {
            return null;
        }
        List<HuZhongAdInfoEntity> entityList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            HuZhongAdInfoEntity entity = parseJsonObject(jsonArray.optJSONObject(i), bIsSecondReq);
            if (null != entity) {
                entityList.add(entity);
            }
        }
        return entityList;
    }

    public static HuZhongAdInfoEntity parseJsonObject(JSONObject jsonObject, boolean bIsSecondReq) {
        if (null == jsonObject) {
            return null;
        }
        HuZhongAdInfoEntity entity = new HuZhongAdInfoEntity();
        // A missing or non-numeric "action" becomes -1, which matches neither action constant.
        entity.setActionType(jsonObject.optInt("action", -1));
        entity.setAdId(JSONUtils.optString(jsonObject, "aid"));
        // If "app" is present but is not an object, optJSONObject yields null, the app parser
        // returns null and mAppInfo stays null. The response entity then uses "" as the package
        // name.
        if (jsonObject.has("app")) {
            entity.setAppInfo(HuZhongAppInfoEntity.parseJsonObject(jsonObject.optJSONObject("app")));
        }
        entity.setDesc(JSONUtils.optString(jsonObject, "desc"));
        // Width and height default to 0 when absent or not numeric.
        entity.setWidth(jsonObject.optInt("width", 0));
        entity.setHeight(jsonObject.optInt("height", 0));
        entity.setMime(JSONUtils.optString(jsonObject, "mime"));
        entity.setAdSlotId(JSONUtils.optString(jsonObject, "sid"));
        entity.setSrc(JSONUtils.optString(jsonObject, "src"));
        // Extension links are only converted to a list. Unlike the tracking lists below, they are
        // not passed through createEventUrlForGet.
        if (jsonObject.has("ext_urls")) {
            entity.setExtUrlList(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("ext_urls")));
        }
        entity.setTitle(JSONUtils.optString(jsonObject, "title"));
        entity.setDetailUrl(JSONUtils.optString(jsonObject, "url"));
        entity.setDeepLinkUrl(JSONUtils.optString(jsonObject, "dp_url"));
        // Each tracking field is set only when its key is present. Otherwise it stays null, and
        // that null is copied as is onto the ZZAdEntity.
        if (jsonObject.has("dp_clk")) {
            entity.setClickDeepLinkUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("dp_clk"))));
        }
        if (jsonObject.has("imp")) {
            // Impressions arrive as a JSON object rather than an array. The object is converted to
            // a map, and the map overload of createEventUrlForGet is used.
            entity.setShowUrlMap(StatisticsUtils.createEventUrlForGet(StringUtils.jsonObjectConvertMap(jsonObject.optJSONObject("imp"))));
        }
        if (jsonObject.has("clk")) {
            entity.setClickUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("clk"))));
        }
        if (jsonObject.has("download_urls")) {
            entity.setDownStartUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("download_urls"))));
        }
        if (jsonObject.has("downloaded_urls")) {
            entity.setDownSuccUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("downloaded_urls"))));
        }
        if (jsonObject.has("install_urls")) {
            entity.setInstallStartUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("install_urls"))));
        }
        if (jsonObject.has("installed_urls")) {
            entity.setInstallSuccUrlList(StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("installed_urls"))));
        }
        // The flag is applied to every ad parsed in the same call, since parseJsonArray passes one
        // value through.
        entity.setIsSecondReq(bIsSecondReq);
        return entity;
    }

    /**
     * Exact, case-sensitive match against four mime strings, so "png" is true and "PNG" is false.
     * A null or empty mime gives false.
     */
    public static boolean isImage(String mime) {
        return !TextUtils.isEmpty(mime) && ("png".equals(mime) || "gif".equals(mime) || "jpg".equals(mime) || "webp".equals(mime));
    }

    public static boolean isIcon(String mime) {
        return !TextUtils.isEmpty(mime) && "icon".equals(mime);
    }

    public static boolean isTxt(String mime) {
        return !TextUtils.isEmpty(mime) && "txt".equals(mime);
    }

    /**
     * A mime of exactly "c" is treated as HTML. The response entity then puts src into the html
     * field and maps the creative type to 30.
     */
    public static boolean isHtml(String mime) {
        return !TextUtils.isEmpty(mime) && "c".equals(mime);
    }
}
