/*
 * Turns one AdView ad JSON object, or an array of them, into AdViewAdInfoEntity instances and
 * prepares their event tracking URLs. parseJsonObject reads the scalar fields, trying a second key
 * when the first is empty, and parses the nested native block through AdViewNativeEntity. It then
 * runs each tracking list through StatisticsUtils.createEventUrlForGet and handleMacroUrl, which
 * fills in the device ID and location macros. For a download ad with altype 1 and a conversion
 * link containing __ACTION_ID__, three conversion URLs are put at the front of the download-start,
 * download-success and install lists. The finished entities are plain holders that the response
 * entity reads through their getters.
 */
package com.android.sdk.ad.dsp.core.common.dsp.adview.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewAdInfoEntity {

    /**
     * 动作类型
     */
    protected static final int ACTION_TYPE_BROWER = 1;
    /**
     * This action type, together with altype 1, is the only case that triggers the conversion-link
     * insertion at the end of parseJsonObject.
     */
    protected static final int ACTION_TYPE_DOWNLOAD = 2;

    /**
     * 素材类型
     */
    protected static final int CREATIVE_TYPE_TEXT = 1;
    protected static final int CREATIVE_TYPE_BANNER_IMAGE = 0;
    protected static final int CREATIVE_TYPE_IMAGE_TEXT = 2;
    protected static final int CREATIVE_TYPE_INTERSTITIAL_IMAGE = 3;
    protected static final int CREATIVE_TYPE_HTML = 4;
    protected static final int CREATIVE_TYPE_OPENING_IMAGE = 5;
    protected static final int CREATIVE_TYPE_NATIVE = 8;

    //广告位ID
    private String mPosId;

    //动作类型(1: 浏览, 2:下载)
    private int mActionType;

    //素材类型(0: 横幅图片, 1: 文字链, 2: 图文链, 3: 插播, 4: HTML, 5: 开屏, 8: 原生)
    private int mCreativeType;

    //XML 文档字段
    private String mHtmlCode;

    //文字链和图文链的尺寸字段
    private String mSize;

    //图文链的icon
    private String mIconUrl;

    //(文字链/图文链)描述内容, XML广告的样式
    private String mContent;

    //(文字链/图文链)标题或广告描述
    private String mTitle;

    //原生、插播、开屏的图片地址 (原生类广告有多张图)
    private List<String> mPicUrlList;

    //工信部下载重定向的编号
    private int mAlType;

    //深度链接地址
    private String mDeepLinkUrl;

    //详情/下载地址
    private String mDetailUrl;

    //show事件URL列表
    private Map<Long, List<String>> mShowUrlMap;

    //下载开始URL
    private List<String> mDownStartUrlList;

    //下载完成URL
    private List<String> mDownSuccUrlList;

    //安装完成URL
    private List<String> mInstallSuccUrlList;

    //激活事件URL
    private List<String> mActiveUrlList;

    //原生类广告模板
    private AdViewNativeEntity mNative;

    //点击事件URL列表
    private List<String> mClickUrlList;

    /**
     * 获取广告位ID
     */
    public String getPosId() {
        return mPosId;
    }

    /**
     * 设置广告位ID
     */
    public void setPosId(String posId) {
        this.mPosId = posId;
    }

    /**
     * 获取动作类型
     */
    public int getActionType() {
        return mActionType;
    }

    /**
     * 设置动作类型
     */
    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    /**
     * 获取素材类型
     */
    public int getCreativeType() {
        return mCreativeType;
    }

    /**
     * 设置素材类型
     */
    public void setCreativeType(int creativeType) {
        this.mCreativeType = creativeType;
    }

    /**
     * 获取XML 文档字段
     */
    public String getHtmlCode() {
        return mHtmlCode;
    }

    /**
     * 设置XML 文档字段
     */
    public void setHtmlCode(String mHtmlCode) {
        this.mHtmlCode = mHtmlCode;
    }

    /**
     * 获取文字链和图文链的尺寸字段
     */
    public String getSize() {
        return mSize;
    }

    /**
     * 设置文字链和图文链的尺寸字段
     */
    public void setSize(String size) {
        this.mSize = size;
    }

    /**
     * 获取图文链的icon
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 设置图文链的icon
     */
    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    /**
     * 获取(文字链/图文链)描述内容, XML广告的样式
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 设置(文字链/图文链)描述内容, XML广告的样式
     */
    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * 获取(文字链/图文链)标题或广告描述
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 设置(文字链/图文链)标题或广告描述
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * 获取原生、插播、开屏的图片地址列表(原生类广告有多张图)
     */
    public List<String> getPicUrlList() {
        return mPicUrlList;
    }

    /**
     * 设置原生、插播、开屏的图片地址列表(原生类广告有多张图)
     */
    public void setPicUrlList(List<String> picUrlList) {
        this.mPicUrlList = picUrlList;
    }

    /**
     * 获取工信部下载重定向的编号
     */
    public int getAlType() {
        return mAlType;
    }

    /**
     * 设置工信部下载重定向的编号
     */
    public void setAlType(int mAlType) {
        this.mAlType = mAlType;
    }

    /**
     * 获取深度链接地址
     */
    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    /**
     * 设置深度链接地址
     */
    public void setDeepLinkUrl(String mDeepLinkUrl) {
        this.mDeepLinkUrl = mDeepLinkUrl;
    }

    /**
     * 获取详情/下载地址
     */
    public String getDetailUrl() {
        return mDetailUrl;
    }

    /**
     * 设置详情/下载地址
     */
    public void setDetailUrl(String mDetailUrl) {
        this.mDetailUrl = mDetailUrl;
    }

    /**
     * 获取show事件URL列表
     */
    public Map<Long, List<String>> getShowUrlMap() {
        return mShowUrlMap;
    }

    /**
     * 设置show事件URL列表
     */
    public void setShowUrlMap(Map<Long, List<String>> showUrlMap) {
        this.mShowUrlMap = showUrlMap;
    }

    /**
     * 获取下载开始URL列表
     */
    public List<String> getDownStartUrlList() {
        return mDownStartUrlList;
    }

    /**
     * 设置下载开始URL列表
     */
    public void setDownStartUrlList(List<String> downStartUrlList) {
        this.mDownStartUrlList = downStartUrlList;
    }

    /**
     * 获取下载完成URL列表
     */
    public List<String> getDownSuccUrlList() {
        return mDownSuccUrlList;
    }

    /**
     * 设置下载完成URL列表
     */
    public void setDownSuccUrlList(List<String> downSuccUrlList) {
        this.mDownSuccUrlList = downSuccUrlList;
    }

    /**
     * 获取安装完成URL列表
     */
    public List<String> getInstallSuccUrlList() {
        return mInstallSuccUrlList;
    }

    /**
     * 设置安装完成URL列表
     */
    public void setInstallSuccUrlList(List<String> installSuccUrlList) {
        this.mInstallSuccUrlList = installSuccUrlList;
    }

    /**
     * 获取激活事件URL列表
     */
    public List<String> getActiveUrlList() {
        return mActiveUrlList;
    }

    /**
     * 设置激活事件URL列表
     */
    public void setActiveUrlList(List<String> activeUrlList) {
        this.mActiveUrlList = activeUrlList;
    }

    /**
     * 获取原生类广告模板
     */
    public AdViewNativeEntity getNative() {
        return mNative;
    }

    /**
     * 设置原生类广告模板
     */
    public void setNative(AdViewNativeEntity nativeEntity) {
        this.mNative = nativeEntity;
    }

    /**
     * 获取点击事件列表
     */
    public List<String> getClickUrlList() {
        return mClickUrlList;
    }

    /**
     * 设置点击事件列表
     */
    public void setClickUrlList(List<String> mClickUrlList) {
        this.mClickUrlList = mClickUrlList;
    }

    /**
     * 解析JSON数组
     */
    public static List<AdViewAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        // Returns null rather than an empty list for a null or empty array, so callers must check
        // for null.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        // The result keeps the order of the JSON array.
        List<AdViewAdInfoEntity> resultList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Elements that are not objects give null from optJSONObject and are skipped, so the
            // result can be shorter than the array.
            AdViewAdInfoEntity adInfo = parseJsonObject(jsonArray.optJSONObject(i));
            if (adInfo != null) {
                resultList.add(adInfo);
            }
        }

        return resultList;
    }

    /**
     * 解析JSON对象
     */
    public static AdViewAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AdViewAdInfoEntity adInfo = new AdViewAdInfoEntity();
        adInfo.setPosId(JSONUtils.optString(jsonObject, "posId"));
        // A missing "act" makes the ad a browse ad (1).
        adInfo.setActionType(jsonObject.optInt("act", ACTION_TYPE_BROWER));
        // A missing "at" falls back to the text-link type (1), not the banner image type (0).
        adInfo.setCreativeType(jsonObject.optInt("at", CREATIVE_TYPE_TEXT));
        adInfo.setHtmlCode(JSONUtils.optString(jsonObject, "xs"));
        adInfo.setSize(JSONUtils.optString(jsonObject, "as"));
        adInfo.setIconUrl(JSONUtils.optString(jsonObject, "aic"));
        // When "aic" is empty the icon is read from "adLogo" instead, and that second value is
        // kept even if it is also empty.
        if (TextUtils.isEmpty(adInfo.getIconUrl())) {
            adInfo.setIconUrl(JSONUtils.optString(jsonObject, "adLogo"));
        }
        adInfo.setContent(JSONUtils.optString(jsonObject, "ate"));
        adInfo.setTitle(JSONUtils.optString(jsonObject, "ati"));
        // The title comes from "ati", or from "ast" when "ati" is empty.
        if (TextUtils.isEmpty(adInfo.getTitle())) {
            adInfo.setTitle(JSONUtils.optString(jsonObject, "ast"));
        }
        // The picture list stays null when "api" is absent, and the response entity then uses an
        // empty image URL.
        if (jsonObject.has("api")) {
            adInfo.setPicUrlList(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("api")));
        }
        // altype defaults to 0, which never matches the value 1 that selects second-request
        // downloads and the conversion links.
        adInfo.setAlType(jsonObject.optInt("altype", 0));
        adInfo.setDeepLinkUrl(JSONUtils.optString(jsonObject, "dl"));
        adInfo.setDetailUrl(JSONUtils.optString(jsonObject, "al"));
        // When "al" is empty the detail URL is read from "fallback"; the response entity also uses
        // this value as the download URL.
        if (TextUtils.isEmpty(adInfo.getDetailUrl())) {
            adInfo.setDetailUrl(JSONUtils.optString(jsonObject, "fallback"));
        }

        // gdt的转化链接
        String gdtConversionLink = JSONUtils.optString(jsonObject, "gdt_conversion_link");

        // Begin: 处理事件监测相关地址
        String uuid = ZZHttpParameUtils.getIMEI(DspAdManager.getInstance().getContext());
        // The coordinates default to the string "0", so the location macros are always replaced,
        // even when no location is available.
        String longitude = "0";
        String latitude = "0";
        Double[] lngLat = ZZHttpParameUtils.getLocation(DspAdManager.getInstance().getContext());
        // A location is used only when the array has at least two entries, with index 0 as
        // longitude and index 1 as latitude; for example {116.4, 39.9} gives "116.4" and "39.9".
        if (lngLat != null && lngLat.length > 1) {
            longitude = String.valueOf(lngLat[0]);
            latitude = String.valueOf(lngLat[1]);
        }

        //下载开始
        if (jsonObject.has("surl")) {
            // Each tracking list is set only when its key exists and otherwise stays null; macros
            // are filled after createEventUrlForGet has processed the raw list.
            adInfo.setDownStartUrlList(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("surl"))),
                            uuid,
                            longitude,
                            latitude));
        }

        //下载完成
        if (jsonObject.has("furl")) {
            adInfo.setDownSuccUrlList(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("furl"))),
                            uuid,
                            longitude,
                            latitude));
        }

        //安装完成
        if (jsonObject.has("iurl")) {
            adInfo.setInstallSuccUrlList(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("iurl"))),
                            uuid,
                            longitude,
                            latitude));
        }

        //激活
        if (jsonObject.has("ourl")) {
            adInfo.setActiveUrlList(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("ourl"))),
                            uuid,
                            longitude,
                            latitude));
        }

        //原生类
        if (jsonObject.has("native")) {
            // When "native" is present but is not an object, the nested parser receives null and
            // returns null.
            adInfo.setNative(AdViewNativeEntity.parseJsonObject(jsonObject.optJSONObject("native")));
        }

        //点击
        if (jsonObject.has("ec")) {
            // Click URLs go through the same createEventUrlForGet and macro steps as the download
            // lists.
            adInfo.setClickUrlList(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("ec"))),
                            uuid,
                            longitude,
                            latitude));
        }

        //展示
        if (jsonObject.has("es")) {
            // Show URLs arrive as a JSON object that is converted to a map keyed by Long, and each
            // value list is macro-filled like the other lists.
            adInfo.setShowUrlMap(
                    handleMacroUrl(
                            StatisticsUtils.createEventUrlForGet(StringUtils.jsonObjectConvertMap(jsonObject.optJSONObject("es"))),
                            uuid,
                            longitude,
                            latitude));
        }

        // All three conditions must hold: action type 2, altype 1, and a conversion link
        // containing __ACTION_ID__.
        if (adInfo.getActionType() == ACTION_TYPE_DOWNLOAD
                && adInfo.getAlType() == 1
                && gdtConversionLink.indexOf("__ACTION_ID__") >= 0) {
            //发现转化链接，塞这几个地址
            String downStartStr = gdtConversionLink.replaceAll("__ACTION_ID__", "5");
            // If "surl" was absent this list is null, so a new list is created to hold just the
            // conversion URL.
            List<String> urls = adInfo.getDownStartUrlList();
            if (urls == null) {
                urls = new ArrayList<String>();
            }
            // The URL is inserted at index 0 so it comes before the ad's own tracking URLs;
            // because it is added after macro filling, no brace macros in it are replaced.
            urls.add(0, downStartStr);
            adInfo.setDownStartUrlList(urls);

            // The download-success list gets the same treatment with action id 7; replaceAll
            // replaces every occurrence of __ACTION_ID__.
            String downSuccStr = gdtConversionLink.replaceAll("__ACTION_ID__", "7");
            urls = adInfo.getDownSuccUrlList();
            if (urls == null) {
                urls = new ArrayList<String>();
            }
            urls.add(0, downSuccStr);
            adInfo.setDownSuccUrlList(urls);

            // The install-success list gets action id 6, even though install follows download
            // success.
            String installSuccStr = gdtConversionLink.replaceAll("__ACTION_ID__", "6");
            urls = adInfo.getInstallSuccUrlList();
            if (urls == null) {
                urls = new ArrayList<String>();
            }
            urls.add(0, installSuccStr);
            adInfo.setInstallSuccUrlList(urls);
        }

        // End: 处理事件监测相关地址

        return adInfo;
    }

    /**
     * Builds a new HashMap with the same keys and passes each list through the list overload,
     * which edits that list in place. On any throwable the input map is returned, though lists
     * handled before the failure may already be rewritten.
     */
    private static Map<Long, List<String>> handleMacroUrl(
            Map<Long, List<String>> urls, String uuid, String longitude, String latitude) {
        // A null or empty map is returned unchanged.
        if (urls == null || urls.isEmpty()) {
            return urls;
        }

        try {
            Map<Long, List<String>> newUrls = new HashMap<Long, List<String>>();
            for (Map.Entry<Long, List<String>> entry : urls.entrySet()) {
                newUrls.put(entry.getKey(), handleMacroUrl(entry.getValue(), uuid, longitude, latitude));
            }
            return newUrls;
        } catch (Throwable e) {
            return urls;
        }
    }

    /**
     * Rewrites the given list in place and returns the same instance; a null or empty list is
     * returned as it is.
     */
    private static List<String> handleMacroUrl(
            List<String> urls, String uuid, String longitude, String latitude) {
        if (urls == null || urls.isEmpty()) {
            return urls;
        }

        String url;
        for (int i = 0; i < urls.size(); i++) {
            url = urls.get(i);
            // Null or empty entries are left where they are, so the list keeps its indices.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            //坐标
            if (url.indexOf("{ABSOLUTE_COORD}") >= 0) {
                // The braces are escaped because replaceAll takes a regular expression; the
                // coordinate macro expands to brace text whose underscore placeholders are not
                // filled here.
                url = url.replaceAll("\\{ABSOLUTE_COORD\\}",
                        "{down_x:__DOWN_X_A__, down_y:__DOWN_Y_A__, up_x:__UP_X_A__, up_y:__UP_Y_A__}");
            }
            if (url.indexOf("{RELATIVE_COORD}") >= 0) {
                url = url.replaceAll("\\{RELATIVE_COORD\\}",
                        "{down_x:__DOWN_X__, down_y:__DOWN_Y__, up_x:__UP_X__, up_y:__UP_Y__}");
            }
            //IMEI
            if (url.indexOf("{UUID}") >= 0) {
                // replaceAll replaces every occurrence, so with uuid "123" the URL
                // "a?u={UUID}&v={UUID}" becomes "a?u=123&v=123".
                url = url.replaceAll("\\{UUID\\}", uuid);
            }
            //经纬度
            if (url.indexOf("{LONGITUDE}") >= 0) {
                // Longitude and latitude are replaced with the strings prepared in
                // parseJsonObject, or "0" when no location was found.
                url = url.replaceAll("\\{LONGITUDE\\}", longitude);
            }
            if (url.indexOf("{LATITUDE}") >= 0) {
                url = url.replaceAll("\\{LATITUDE\\}", latitude);
            }
            // The URL is written back by index, so the list must be mutable; unchanged URLs are
            // written back as well.
            urls.set(i, url);
        }

        return urls;
    }
}
