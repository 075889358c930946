/*
 * Holds one ad slot's request fields and serializes them to JSON under fixed snake_case keys.
 * generateJsonArray maps a list element by element through generateJsonObject and skips null
 * results. convAdsTypeForDspConfigInfo turns the config's numeric ad type into one of the
 * slot-type constants below.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adspace Info[广告位信息]
 */
public class Ad360AdSlotEntity {

    private String mAdspaceId;

    private int mAdspaceType;

    /**
     * BANNER and EMBEDDED share the value 5, so both names put the same number in the request.
     */
    public final static int AD_SPACE_TYPE_BANNER = 5;//横幅广告
    public final static int AD_SPACE_TYPE_VIDEO = 3;//视频广告
    public final static int AD_SPACE_TYPE_INTERSTITIAL = 2;//插屏广告
    public final static int AD_SPACE_TYPE_NATIVE = 4;//原生广告
    public final static int AD_SPACE_TYPE_OPENING = 6;//开屏广告
    /**
     * Of the constants, only BANNER, INTERSTITIAL, OPENING and NATIVE can come out of
     * convAdsTypeForDspConfigInfo. This one and VIDEO and FOCUS are only reachable through
     * setAdspaceType.
     */
    public final static int AD_SPACE_TYPE_OPENING_LINK = 8;//开屏链接
    public final static int AD_SPACE_TYPE_EMBEDDED = 5;//嵌入式广告(横幅)
    public final static int AD_SPACE_TYPE_FOCUS = 7;//焦点图

    private int mAdspacePosition;

    private boolean mAllowedHtml;

    private int mWidth;

    private int mHeight;

    private int mImpressionNum;

    /**
     * Keywords and channel stay null unless their setters are called. JSONObject.put with a null
     * value removes the key, so the JSON then has no "keywords" or "channel".
     */
    private String mKeyWords;//键值对词

    private String mChannel;//频道号

    public String getAdspaceId() {
        return mAdspaceId;
    }

    public void setAdspaceId(String mAdspaceId) {
        this.mAdspaceId = mAdspaceId;
    }

    public int getAdspaceType() {
        return mAdspaceType;
    }

    public void setAdspaceType(int mAdspaceType) {
        this.mAdspaceType = mAdspaceType;
    }

    public int getAdspacePosition() {
        return mAdspacePosition;
    }

    public void setAdspacePosition(int mAdspacePosition) {
        this.mAdspacePosition = mAdspacePosition;
    }

    public boolean isAllowedHtml() {
        return mAllowedHtml;
    }

    public void setAllowedHtml(boolean mAllowedHtml) {
        this.mAllowedHtml = mAllowedHtml;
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

    public int getImpressionNum() {
        return mImpressionNum;
    }

    public void setImpressionNum(int mImpressionNum) {
        this.mImpressionNum = mImpressionNum;
    }

    public String getKeyWords() {
        return mKeyWords;
    }

    public void setKeyWords(String mKeyWords) {
        this.mKeyWords = mKeyWords;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public static JSONArray generateJsonArray(List<Ad360AdSlotEntity> adspaceList) {
        // A null or empty list gives null rather than an empty array, so the parent's "adspaces"
        // key is dropped entirely.
        if (adspaceList == null || adspaceList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Ad360AdSlotEntity adspace : adspaceList) {
            JSONObject adspaceJsonObject = generateJsonObject(adspace);
            // Null list elements yield null here and are skipped, so the array can be shorter than
            // the list.
            if (adspaceJsonObject != null) {
                jsonArray.put(adspaceJsonObject);
            }
        }

        return jsonArray;
    }

    public static JSONObject generateJsonObject(Ad360AdSlotEntity entity) {
        if (entity == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        // If a put throws, the stack trace is printed and the object is returned with only the
        // keys written before the failure.
        try {
            jsonObject.put("adspace_id", entity.getAdspaceId());
            jsonObject.put("adspace_type", entity.getAdspaceType());
            jsonObject.put("adspace_position", entity.getAdspacePosition());
            jsonObject.put("allowed_html", entity.isAllowedHtml());
            jsonObject.put("width", entity.getWidth());
            jsonObject.put("height", entity.getHeight());
            jsonObject.put("impression_num", entity.getImpressionNum());
            jsonObject.put("keywords", entity.getKeyWords());
            jsonObject.put("channel", entity.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 将Dsp配置中的广告类型转换为360广告位类型
     */
    public static int convAdsTypeForDspConfigInfo(int adsType) {
        // Mapping: 1 gives 5 (banner), 2 gives 2 (interstitial), 3 gives 6 (opening), 4 gives 4
        // (native). Any other input, for example 0 or 7, falls back to 5. The initial 0 is always
        // overwritten.
        int ret = 0;
        if (adsType == 1) {
            ret = AD_SPACE_TYPE_BANNER;
        } else if (adsType == 2) {
            ret = AD_SPACE_TYPE_INTERSTITIAL;
        } else if (adsType == 3) {
            ret = AD_SPACE_TYPE_OPENING;
        } else if (adsType == 4) {
            ret = AD_SPACE_TYPE_NATIVE;
        } else {
            ret = AD_SPACE_TYPE_BANNER;
        }
        return ret;
    }

}
