/*
 * Parses one ad response and converts its items into ZZAdEntity objects. parseJsonObject must run
 * first: it fills the header fields and mAdInfoList, and generateZZAdEntityList then walks that
 * list, mapping each item through generateZZAdEntity. For each item, a download-tracking parameter
 * string is built once with BaiDuMananger.createRequestParam. createEventUrl reuses that string
 * for the click, download-complete and install URLs, which differ only in their down_complete
 * stage.
 */
package com.android.sdk.ad.dsp.core.common.dsp.baidu.response;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.baidu.BaiDuMananger;
import com.android.sdk.ad.dsp.core.common.dsp.baidu.request.BaiDuRequestEntity;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <百度>响应广告实体
 */
public class BaiDuResponseEntity extends BaseResponseEntity {

    /*广告数*/
    private int mCount;
    private int mFlag;
    private int mChannelType;
    private int mEndMark;
    private String mLogId;
    private String mThemeType;
    private String mAdColor;
    private List<BaiDuAdInfoEntity> mAdInfoList;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    public int getEndMark() {
        return mEndMark;
    }

    public void setEndMark(int endMark) {
        mEndMark = endMark;
    }

    public String getLogId() {
        return mLogId;
    }

    public void setLogId(String logId) {
        mLogId = logId;
    }

    public String getThemeType() {
        return mThemeType;
    }

    public void setThemeType(String themeType) {
        mThemeType = themeType;
    }

    public String getAdColor() {
        return mAdColor;
    }

    public void setAdColor(String adColor) {
        mAdColor = adColor;
    }

    public List<BaiDuAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<BaiDuAdInfoEntity> adInfoList) {
        mAdInfoList = adInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // A null object leaves every field at its previous value.
        if (jsonObject == null) {
            return;
        }
        setCount(jsonObject.optInt("count", 0));
        setFlag(jsonObject.optInt("flag", 0));
        setChannelType(jsonObject.optInt("channel_type", 0));
        setEndMark(jsonObject.optInt("end_mark", 0));
        setLogId(JSONUtils.optString(jsonObject, "log_id"));
        setThemeType(JSONUtils.optString(jsonObject, "theme_type"));
        setAdColor(JSONUtils.optString(jsonObject, "ad_color"));
        // mAdInfoList is replaced only when a list key exists. Otherwise it keeps its previous
        // value, which is null on the fresh instance returned by getResponseEntity.
        if (jsonObject.has("list")) {
            // An empty array, or a value under list that is not an array, sets the list to null.
            setAdInfoList(BaiDuAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("list")));
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity config) {
        // Returns null rather than an empty list when config is missing or no items were parsed,
        // so callers must handle null.
        if (config == null) {
            LogUtils.e("DSP",
                    "<DSP拉取>根据百度广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + config + "]为空.");
            return null;
        }
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            LogUtils.e("DSP", "<DSP拉取>根据百度广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
            return null;
        }
        List<ZZAdEntity> temp = new ArrayList<ZZAdEntity>();
        ZZAdEntity tempAdEntity = null;
        // Items for which generateZZAdEntity returns null are dropped, so the result can be
        // shorter than mAdInfoList.
        for (BaiDuAdInfoEntity tempAdInfo : mAdInfoList) {
            tempAdEntity = generateZZAdEntity(context, tempAdInfo, config);
            if (tempAdEntity != null) {
                temp.add(tempAdEntity);
            }
        }
        return temp;
    }

    private static ZZAdEntity generateZZAdEntity(Context context, BaiDuAdInfoEntity adInfo, DspConfigInfoEntity config) {
        if (adInfo == null || config == null) {
            LogUtils.e("DSP", "<DSP拉取>根据百度响应广告对象生成ZZAdEntity对象失败,"
                    + " 百度广告信息对象[" + adInfo + "]或Dsp配置信息对象[" + config + "]为空.");
            return null;
        }
        ZZAdEntity temp = new ZZAdEntity();
        temp.setAdId(adInfo.getAppKey());
        // Every ad from this DSP is marked as a download action.
        temp.setActionType(ZZAdEntity.ACTION_TYPE_DOWNLOAD);
        temp.setTitle(adInfo.getAppName());
        temp.setDesc(adInfo.getComment());
        // DSP type 1 takes banner images and any other type takes screen images. Within each pair
        // the big image wins when non-empty and its fixed size is set; for example, a non-empty
        // banner1 gives 828x341. The smaller image is used even if it is empty too.
        if (config.getDspType() == 1) {
            if (!TextUtils.isEmpty(adInfo.getBannerBigPic())) {
                temp.setImgUrl(adInfo.getBannerBigPic());
                temp.setWidth(828);
                temp.setHeight(341);
            } else {
                temp.setImgUrl(adInfo.getBannerPic());
                temp.setWidth(640);
                temp.setHeight(100);
            }
        } else {
            if (!TextUtils.isEmpty(adInfo.getScreenBigPic())) {
                temp.setImgUrl(adInfo.getScreenBigPic());
                temp.setWidth(320);
                temp.setHeight(480);
            } else {
                temp.setImgUrl(adInfo.getScreenPic());
                temp.setWidth(600);
                temp.setHeight(500);
            }
        }
        temp.setIconUrl(TextUtils.isEmpty(adInfo.getAppIcon()) ? adInfo.getIconSmall() : adInfo.getAppIcon());
        temp.setPackageName(adInfo.getAppPackageName());
        temp.setVersionCode(adInfo.getVersionCode());
        temp.setDetailUrl(adInfo.getRealDownloadUrl());
        temp.setDeepLink("");
        // Passes the app name as download_app_name and the ad id (the app key) as app_key, so the
        // signature is the MD5 of the secret key plus the app key.
        StringBuffer tempDownloadApp = BaiDuMananger.createRequestParam(context, config,
                BaiDuRequestEntity.ACTION_DOWNLOAD, BaiDuRequestEntity.ACTION_TYPE_DOWNLOAD,
                temp.getTitle(), temp.getAdId());
        // Only the click-stage URL becomes the download URL. If the item has no download_url, the
        // list is null and the download URL is set to an empty string.
        List<String> tempDownloadList = createEventUrl(adInfo.getDownloadUrl(), tempDownloadApp, BaiDuRequestEntity.DOWNLOAD_STATUS_CLICK);
        temp.setDownloadUrl(tempDownloadList == null || tempDownloadList.isEmpty() ? "" : tempDownloadList.get(0));
        temp.setViewType(getViewType(-1, temp, config));
        temp.setDspConfigInfo(config);
        temp.setEventShowUrlMap(null);
        temp.setEventClickUrlList(null);
        temp.setEventOpenUrlList(null);
        temp.setEventStartDownloadUrlList(null);
        // The complete and install stages reuse the same parameter buffer; createEventUrl copies
        // it, so each URL gets only its own stage fields.
        temp.setEventDownloadSuccessUrlList(createEventUrl(adInfo.getDownloadUrl(), tempDownloadApp, BaiDuRequestEntity.DOWNLOAD_STATUS_COMPLETE));
        temp.setEventInstallSuccessUrlList(createEventUrl(adInfo.getDownloadUrl(), tempDownloadApp, BaiDuRequestEntity.DOWNLOAD_STATUS_INSTALL));
        temp.setEventActiveUrlList(null);
        return temp;
    }

    /**
     * Returns null when url is empty or params is null; otherwise it returns a one-element list.
     */
    private static List<String> createEventUrl(String url, StringBuffer params, int downloadStatus) {
        if (TextUtils.isEmpty(url) || params == null) {
            return null;
        }
        // Copying leaves the caller's buffer unchanged. The same buffer is passed for all three
        // stages, so without the copy the appended fields would accumulate.
        params = new StringBuffer(params);
        List<String> temp = new ArrayList<String>();
        // Only the click stage adds from=lc. Stage 0 therefore ends in "&from=lc&down_complete=0",
        // while stage 2 ends in just "&down_complete=2".
        if (downloadStatus == BaiDuRequestEntity.DOWNLOAD_STATUS_CLICK) {
            params.append("&")
                    .append("from=")
                    .append("lc");
        }
        // The parameter string starts with "&" and is concatenated directly onto url, which is
        // expected to carry its own query part already.
        temp.add(StatisticsUtils.createEventUrlForGet(url + StringUtils.toString(params.append("&")
                .append("down_complete=")
                .append(downloadStatus))));
        return temp;
    }
}
