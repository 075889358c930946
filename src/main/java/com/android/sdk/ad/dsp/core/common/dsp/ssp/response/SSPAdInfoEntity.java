/*
 * Parses one ad entry, or an array of them, from an SSP JSON response into mutable holder objects
 * that SSPResponseEntity later reads when it builds ZZAdEntity objects. parseJsonArray walks the
 * array and hands each element to parseJsonObject, which reads every key into a field through its
 * setter. The icon list, the image list and the nested tracking object are parsed by
 * SSPEventTrackEntity. Missing numeric keys become -1 (bidPrice, adType, position, creativeType,
 * interactionType, width, height), so readers must treat -1 as "absent" rather than as a real
 * value.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSPAdInfoEntity {
    /**
     * Values of the interactionType key. getActionType in SSPResponseEntity has a case for each of
     * these five, and any other value, including the -1 stored when the key is missing, falls to
     * its default branch.
     */
    protected static final int INTERACTION_TYPE_NO_INTERACTION = 0;
    protected static final int INTERACTION_TYPE_BROWSER = 1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 2;
    public static final int INTERACTION_TYPE_APP = 3;
    public static final int INTERACTION_TYPE_DOWN_SECOND_REQ = 7;
    //爱告SSP平台广告唯一标识
    private String mAdId;
    //第一方Dsp消耗标识
    private String mDspId;
    //第二方Dsp消耗标识
    private String mSubDspId;
    //第二方应用标识
    private String mSubDspAppId;
    //出价
    private double mBidPrice;
    //广告样式
    private int mAdType;
    //广告位
    private int mPosition;
    //创意类型
    private int mCreativeType;
    //交互方式
    private int mInteractionType;
    //App、Brand图标URL
    private List<String> mIconSrcList;
    //图片地址
    private List<String> mImgUrlList;
    //图片/素材信息
    //宽度
    private int mWidth;
    //高度
    private int mHeight;
    //落地页URL
    private String mTargetUrl;
    //下载URL
    private String mDownloadUrl;
    //文案信息
    private String mTitle;
    private String mDescription;
    private String mAppName;
    //包名、包大小
    private String mPackageName;
    /**
     * Kept as the raw string from the packageSize key; no numeric parsing or unit handling is done
     * here.
     */
    private String mPackageSize;
    //富媒体素材，值是html字符串
    private String mHtmlContant;
    //应用App深层链接
    private String mDeepLinkUrl;
    /**
     * Filled from the keys mobAdtext and mobAdlogo; note the lower-case "t" and "l" in the JSON
     * names.
     */
    private String mMobAdText;
    private String mMobAdLogo;
    /**
     * Filled from the JSON key dspCode, not from a key named after the field; SSPResponseEntity
     * copies it into both the adx DSP id and the DSP code of the ad entity.
     */
    private String mAdxDspId;
    /**
     * Filled from the JSON key ownPkgName.
     */
    private String mAdxDspPkgName;
    /**
     * True only when hasOwnPkgName is exactly 1; a missing key, 0 or 2 all give false.
     */
    private boolean mIsReplaceWebViewPkgName;
    //广告事件监测
    private SSPEventTrackEntity mTracking;

    public String getAdId() {
        return mAdId;
    }

    public void setAdId(String mAdId) {
        this.mAdId = mAdId;
    }

    public String getDspId() {
        return mDspId;
    }

    public void setDspId(String mDspId) {
        this.mDspId = mDspId;
    }

    public String getSubDspId() {
        return mSubDspId;
    }

    public void setSubDspId(String mSubDspId) {
        this.mSubDspId = mSubDspId;
    }

    public String getSubDspAppId() {
        return mSubDspAppId;
    }

    public void setSubDspAppId(String mSubDspAppId) {
        this.mSubDspAppId = mSubDspAppId;
    }

    public double getBidPrice() {
        return mBidPrice;
    }

    public void setBidPrice(double mBidPrice) {
        this.mBidPrice = mBidPrice;
    }

    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int mAdType) {
        this.mAdType = mAdType;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public int getCreativeType() {
        return mCreativeType;
    }

    public void setCreativeType(int mCreativeType) {
        this.mCreativeType = mCreativeType;
    }

    public int getInteractionType() {
        return mInteractionType;
    }

    public void setInteractionType(int mInteractionType) {
        this.mInteractionType = mInteractionType;
    }

    /**
     * Returns the stored list itself, which is null when iconSrc was missing, was not an array, or
     * was an empty array.
     */
    public List<String> getIconSrcList() {
        return mIconSrcList;
    }

    /**
     * Returns only the first icon URL, or an empty string (never null) when the list is null or
     * empty. SSPResponseEntity uses this single value rather than the whole list.
     */
    public String getIconSrc() {
        if (mIconSrcList != null && !mIconSrcList.isEmpty()) {
            return mIconSrcList.get(0);
        }
        return "";
    }

    public void setIconSrcList(List<String> mIconSrcList) {
        this.mIconSrcList = mIconSrcList;
    }

    public List<String> getImgUrlList() {
        return mImgUrlList;
    }

    /**
     * Same rule as getIconSrc: the first image URL, or an empty string when there is none. For
     * example, imgUrl ["", "b.jpg"] yields "b.jpg", because empty strings are dropped while the
     * list is parsed.
     */
    public String getImgUrl() {
        if (mImgUrlList != null && !mImgUrlList.isEmpty()) {
            return mImgUrlList.get(0);
        }
        return "";
    }

    public void setImgUrlList(List<String> mImgUrlList) {
        this.mImgUrlList = mImgUrlList;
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

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String mTargetUrl) {
        this.mTargetUrl = mTargetUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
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

    public String getPackageSize() {
        return mPackageSize;
    }

    public void setPackageSize(String mPackageSize) {
        this.mPackageSize = mPackageSize;
    }

    public String getHtmlContant() {
        return mHtmlContant;
    }

    public void setHtmlContant(String mHtmlContant) {
        this.mHtmlContant = mHtmlContant;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public void setDeepLinkUrl(String mDeepLinkUrl) {
        this.mDeepLinkUrl = mDeepLinkUrl;
    }

    public String getMobAdText() {
        return mMobAdText;
    }

    public void setMobAdText(String mMobAdText) {
        this.mMobAdText = mMobAdText;
    }

    public String getMobAdLogo() {
        return mMobAdLogo;
    }

    public void setMobAdLogo(String mMobAdLogo) {
        this.mMobAdLogo = mMobAdLogo;
    }

    public String getAdxDspId() {
        return mAdxDspId;
    }

    public void setAdxDspId(String mAdxDspId) {
        this.mAdxDspId = mAdxDspId;
    }

    public String getAdxDspPkgName() {
        return mAdxDspPkgName;
    }

    public void setAdxDspPkgName(String mAdxDspPkgName) {
        this.mAdxDspPkgName = mAdxDspPkgName;
    }

    public boolean isReplaceWebViewPkgName() {
        return mIsReplaceWebViewPkgName;
    }

    public void setReplaceWebViewPkgName(boolean mIsReplaceWebViewPkgName) {
        this.mIsReplaceWebViewPkgName = mIsReplaceWebViewPkgName;
    }

    public SSPEventTrackEntity getTracking() {
        return mTracking;
    }

    public void setTracking(SSPEventTrackEntity mTracking) {
        this.mTracking = mTracking;
    }

    /**
     * Returns null, not an empty list, when the array is null or has no elements. Callers
     * therefore see either null or a list built from the object elements.
     */
    public static List<SSPAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
        List<SSPAdInfoEntity> adInfoList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            adInfoList = new ArrayList<SSPAdInfoEntity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not a JSON object,
                // parseJsonObject passes that null back, and the check below drops it. For
                // example, [1, {}] yields a list holding one entity, and [1, 2] yields an empty
                // but non-null list.
                SSPAdInfoEntity adInfoEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (adInfoEntity != null) {
                    adInfoList.add(adInfoEntity);
                }
            }
        }
        return adInfoList;
    }

    /**
     * Returns null only for null input. Any object, even {}, yields a new entity whose numeric
     * fields are -1 and whose replace flag is false.
     */
    public static SSPAdInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SSPAdInfoEntity response = new SSPAdInfoEntity();
        response.setAdId(JSONUtils.optString(jsonObject, "adid"));
        response.setDspId(JSONUtils.optString(jsonObject, "dspid"));
        response.setSubDspId(JSONUtils.optString(jsonObject, "subdspid"));
        response.setSubDspAppId(JSONUtils.optString(jsonObject, "subDspAppid"));
        // Default -1 marks a missing price. For example, {"bidPrice": 2.5} stores 2.5, while {}
        // stores -1.0.
        response.setBidPrice(jsonObject.optDouble("bidPrice", -1));
        response.setAdType(jsonObject.optInt("adType", -1));
        response.setPosition(jsonObject.optInt("position", -1));
        response.setCreativeType(jsonObject.optInt("creativeType", -1));
        response.setInteractionType(jsonObject.optInt("interactionType", -1));
        // Icon and image arrays reuse the tracking helper. It returns null for a missing key, a
        // non-array value or an empty array, and it skips empty strings. These lists are not
        // passed through the URL builder that the tracking lists use.
        response.setIconSrcList(SSPEventTrackEntity.parseJsonArrayToList(jsonObject, "iconSrc"));
        response.setImgUrlList(SSPEventTrackEntity.parseJsonArrayToList(jsonObject, "imgUrl"));
        response.setWidth(jsonObject.optInt("width", -1));
        response.setHeight(jsonObject.optInt("height", -1));
        response.setTargetUrl(JSONUtils.optString(jsonObject, "targetUrl"));
        response.setDownloadUrl(JSONUtils.optString(jsonObject, "downloadUrl"));
        response.setTitle(JSONUtils.optString(jsonObject, "title"));
        response.setDescription(JSONUtils.optString(jsonObject, "description"));
        response.setAppName(JSONUtils.optString(jsonObject, "appName"));
        response.setPackageName(JSONUtils.optString(jsonObject, "packageName"));
        response.setPackageSize(JSONUtils.optString(jsonObject, "packageSize"));
        response.setHtmlContant(JSONUtils.optString(jsonObject, "htmlContant"));
        response.setDeepLinkUrl(JSONUtils.optString(jsonObject, "deeplinkUrl"));
        response.setMobAdText(JSONUtils.optString(jsonObject, "mobAdtext"));
        response.setMobAdLogo(JSONUtils.optString(jsonObject, "mobAdlogo"));
        response.setAdxDspId(JSONUtils.optString(jsonObject, "dspCode"));
        response.setAdxDspPkgName(JSONUtils.optString(jsonObject, "ownPkgName"));
        response.setReplaceWebViewPkgName(jsonObject.optInt("hasOwnPkgName", 0) == 1);
        // Tracking is set only when the key exists. If its value is not an object, optJSONObject
        // returns null, the tracking parser returns null, and the field stays null, just as when
        // the key is absent.
        if (jsonObject.has("tracking")) {
            response.setTracking(SSPEventTrackEntity.parseJsonObject(jsonObject.optJSONObject("tracking")));
        }
        return response;
    }
}
