/*
 * Holds the event-report URL lists for one ad, parsed from the tracking object nested in each ad
 * entry. parseJsonObject reads eleven array keys, one per event. Each array becomes a list of
 * non-empty strings through parseJsonArrayToList and is passed through
 * StatisticsUtils.createEventUrlForGet before it is stored. SSPResponseEntity copies these lists
 * onto ZZAdEntity. SSPAdInfoEntity also calls parseJsonArrayToList for its icon and image arrays,
 * so changing that helper's null and filtering rules affects both classes.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ssp.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSPEventTrackEntity {
    /**
     * 曝光上报
     */
    private List<String> mShowUrlList;
    /**
     * 点击上报
     */
    private List<String> mClickUrlList;
    /**
     * 深层链接点击上报
     */
    private List<String> mDeepLinkClickUrlList;
    /**
     * 打开上报
     */
    private List<String> mOpenUrlList;
    /**
     * 开始下载上报
     */
    private List<String> mDownloadUrlList;
    /**
     * 下载完成上报
     */
    private List<String> mDownloadComplUrlList;
    /**
     * 开始安装上报
     */
    private List<String> mStartInstallUrlList;
    /**
     * 安装完成激活事件监测上报
     */
    private List<String> mInstallSuccessUrlList;
    /**
     * D 类二次请求监测
     */
    private List<String> mEventDSecondReqUrlList;
    /**
     * D 类二次请求失败监测
     */
    private List<String> mEventDSecondReqFailUrlList;
    /**
     * D 类二次请求成功监测
     */
    private List<String> mEventDSecondReqSuccessUrlList;

    public List<String> getShowUrlList() {
        return mShowUrlList;
    }

    public void setShowUrlList(List<String> mShowUrlList) {
        this.mShowUrlList = mShowUrlList;
    }

    public List<String> getClickUrlList() {
        return mClickUrlList;
    }

    public void setClickUrlList(List<String> mClickUrlList) {
        this.mClickUrlList = mClickUrlList;
    }

    public List<String> getDeepLinkClickUrlList() {
        return mDeepLinkClickUrlList;
    }

    public void setDeepLinkClickUrlList(List<String> mDeepLinkClickUrlList) {
        this.mDeepLinkClickUrlList = mDeepLinkClickUrlList;
    }

    /**
     * SSPResponseEntity copies this list into the active-event list of ZZAdEntity, and it sets the
     * open-event list there to null.
     */
    public List<String> getOpenUrlList() {
        return mOpenUrlList;
    }

    public void setOpenUrlList(List<String> mOpenUrlList) {
        this.mOpenUrlList = mOpenUrlList;
    }

    public List<String> getDownloadUrlList() {
        return mDownloadUrlList;
    }

    public void setDownloadUrlList(List<String> mDownloadUrlList) {
        this.mDownloadUrlList = mDownloadUrlList;
    }

    public List<String> getDownloadComplUrlList() {
        return mDownloadComplUrlList;
    }

    public void setDownloadComplUrlList(List<String> mDownloadComplUrlList) {
        this.mDownloadComplUrlList = mDownloadComplUrlList;
    }

    public List<String> getStartInstallUrlList() {
        return mStartInstallUrlList;
    }

    public void setStartInstallUrlList(List<String> mStartInstallUrlList) {
        this.mStartInstallUrlList = mStartInstallUrlList;
    }

    public List<String> getInstallSuccessUrlList() {
        return mInstallSuccessUrlList;
    }

    public void setInstallSuccessUrlList(List<String> mInstallSuccessUrlList) {
        this.mInstallSuccessUrlList = mInstallSuccessUrlList;
    }

    public List<String> getEventDSecondReqUrlList() {
        return mEventDSecondReqUrlList;
    }

    public void setEventDSecondReqUrlList(List<String> mEventDSecondReqUrlList) {
        this.mEventDSecondReqUrlList = mEventDSecondReqUrlList;
    }

    public List<String> getEventDSecondReqFailUrlList() {
        return mEventDSecondReqFailUrlList;
    }

    public void setEventDSecondReqFailUrlList(List<String> mEventDSecondReqFailUrlList) {
        this.mEventDSecondReqFailUrlList = mEventDSecondReqFailUrlList;
    }

    public List<String> getEventDSecondReqSuccessUrlList() {
        return mEventDSecondReqSuccessUrlList;
    }

    public void setEventDSecondReqSuccessUrlList(List<String> mEventDSecondReqSuccessUrlList) {
        this.mEventDSecondReqSuccessUrlList = mEventDSecondReqSuccessUrlList;
    }

    /**
     * Returns null only for null input. Otherwise a new object is always built, even when none of
     * the eleven keys is present; each absent key hands null to createEventUrlForGet.
     */
    public static SSPEventTrackEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SSPEventTrackEntity response = new SSPEventTrackEntity();
        // Each JSON key feeds the setter on the same line: SHOW, CLICK, DCLICK, OPEN, DOWN, DOWNS,
        // INSTL, INSLS, DSER, DSERF and DSERS. Adding an event needs a new field, a getter and
        // setter, a line here, and a copy step in SSPResponseEntity.
        response.setShowUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "SHOW")));
        response.setClickUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "CLICK")));
        response.setDeepLinkClickUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DCLICK")));
        response.setOpenUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "OPEN")));
        response.setDownloadUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DOWN")));
        response.setDownloadComplUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DOWNS")));
        response.setStartInstallUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "INSTL")));
        response.setInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "INSLS")));
        response.setEventDSecondReqUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSER")));
        response.setEventDSecondReqFailUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSERF")));
        response.setEventDSecondReqSuccessUrlList(StatisticsUtils.createEventUrlForGet(parseJsonArrayToList(jsonObject, "DSERS")));
        return response;
    }

    /**
     * Returns null when the object is null, the key is null or empty, or the key is absent.
     * Callers must handle null as well as a possibly empty list.
     */
    public static List<String> parseJsonArrayToList(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key) || !jsonObject.has(key)) {
            return null;
        }
        // optJSONArray gives null when the value is not an array. For example, "SHOW": "u" yields
        // null rather than a one-item list.
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        List<String> urlList = null;
        // An empty array yields null. An array holding only empty strings yields an empty,
        // non-null list; for example, ["", "u"] gives ["u"].
        if (jsonArray != null && jsonArray.length() > 0) {
            urlList = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString turns a non-string element such as a number into its text form, so
                // such elements are kept as strings. Empty results are skipped by the check below.
                String url = jsonArray.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    urlList.add(url);
                }
            }
        }
        return urlList;
    }
}
