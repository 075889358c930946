/*
 * A base INativeAdapter over one AdInfo that reports shows, clicks, closes and video changes
 * through ReportBuilder. The adShowed flag makes the first show report code 10 and every later one
 * 11. clickTkFrom, set through setClickTkFrom, goes into each click report. The deep link,
 * installed-app and ad-bean methods return false or null here, and AdActionHandler overrides them.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.launcher.AdStatsRecorder;
import com.ak.torch.core.report.ReportBuilder;

import org.json.JSONObject;

public class BaseAdAction implements INativeAdapter {
    /**
     * 是否已曝光上报.
     */
    protected boolean adShowed = false;
    /**
     * 点击上报来源
     */
    protected int clickTkFrom = 1;
    /**
     * The ad info that every report and JSON view is built from; it is set once, in the
     * constructor.
     */
    private AdInfo tkBean;
    protected int cacheType;


    public BaseAdAction(AdInfo tkBean, int cacheType) {
        this.tkBean = tkBean;
        this.cacheType = cacheType;
        new AdStatsRecorder();
    }

    @Override
    public void setClickTkFrom(int clickTkFrom) {
        this.clickTkFrom = clickTkFrom;
    }

    /**
     * 设置splash模板id.
     */
    @Override
    public void setSplashTemplate(String templateId) {
        this.tkBean.setTemplateId(templateId);
    }

    /**
     * 曝光上报
     */
    @Override
    public void onAdShowed(View adView, boolean hasArrive, int playTime) {
        // adShowed flips only on the first call, so code 10 is sent once and code 11 for each
        // repeat. The arrive flag is true only when the caller passes hasArrive and the ad has
        // arrival enabled.
        if (adShowed) {
            ErrorLogger.debug("" + tkBean.getAdSpaceId() + "" + tkBean.getRequestId());
            new ReportBuilder(tkBean, 11, 0, playTime)
                    .setCacheType(cacheType)
                    .setTkExtra(tkBean.getTkExtra())
                    .setArrive(hasArrive && tkBean.isArriveEnabled())
                    .track();
        } else {
            adShowed = !adShowed;
            ErrorLogger.debug("" + tkBean.getAdSpaceId() + "" + tkBean.getRequestId());
            new ReportBuilder(tkBean, 10, 0, playTime)
                    .setCacheType(cacheType)
                    .setTkExtra(tkBean.getTkExtra())
                    .setArrive(hasArrive && tkBean.isArriveEnabled())
                    .track();
        }
    }

    @Override
    public void onAdShowed(View view) {
        onAdShowed(view, false, 0);
    }

    /**
     * 点击上报
     */
    @Override
    public void onAdClick(Activity activity, View adView) {
        onAdClick(activity, adView, null, null);
    }

    /**
     * 点击上报
     */
    @Override
    public void onAdClick(Activity activity, View adView, Point viewParams,
                          Point interactionParams) {
        warnIfNullView(adView);
        // Every click overload ends in the six-argument version; this one and the two-argument one
        // pass hot area 0, so their click flag is 0.
        onAdClick(activity, adView, 0, null, viewParams, interactionParams);
    }

    public void onAdClick(Activity activity, View adView, int hotArea, ActionCallBack callBack) {
        warnIfNullView(adView);
        onAdClick(activity, adView, hotArea, callBack, null, null);
    }

    /**
     * 点击上报
     */
    @Override
    public void onAdClick(Activity activity, View adView, int hotArea, ActionCallBack callBack, Point viewCoordinate,
                          Point interactionCoordinate) {
        // The hot area becomes the click flag through toClickFlag, and clickTkFrom goes last. For
        // example, hot area 3 with clickTkFrom 1 builds code 21 with flag 10000 and source 1. The
        // callback is not used here.
        new ReportBuilder(tkBean, 21, toClickFlag(hotArea), clickTkFrom)
                .setTouchInfo(adView, viewCoordinate, interactionCoordinate)
                .setTkExtra(tkBean.getTkExtra())
                .setCacheType(cacheType)
                .track();
    }

    /**
     * 关闭上报
     */
    @Override
    public void onAdClosed(int playTime) {
        new ReportBuilder(tkBean, 31, 0, playTime)
                .setTkExtra(tkBean.getTkExtra())
                .track();
    }

    /**
     * 关闭上报
     */
    @Override
    public void onAdClosed(int eventCode, String eventMsg, int playTime) {
        // Same report as the one-argument close, with eventCode added as the close code.
        new ReportBuilder(tkBean, 31, 0, playTime)
                .setTkExtra(tkBean.getTkExtra())
                .setCloseCode(eventCode)
                .track();
    }

    @Override
    public String getKey() {
        return tkBean.getKey();
    }


    /**
     * content内容
     */
    @Override
    public JSONObject getContent() {
        return tkBean.toJson(false);
    }

    /**
     * 类型判断
     */
    @Override
    public int getActionType() {
        // Maps link types 0, 1 and 2 to 1, 2 and 4, the same values as bits 0 to 2 of the type
        // mask AdActionHandler.handleClick tests. Any other link type gives -1.
        switch (tkBean.getLinkType()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
        }
        return -1;
    }

    @Override
    public String getAdSpaceId() {
        return tkBean.getAdSpaceId();
    }

    @Override
    public int getAPPStatus() {
        return 0;
    }

    public boolean openDeepLink() {
        return false;
    }

    public boolean openInstalledApk() {
        return false;
    }

    @Override
    public AdData2 getAdBean() {
        return null;
    }

    @Override
    public JSONObject getAPPInfo() {
        try {
            // Returns a copy of the apk extra with the ad key added and the path and app_md5
            // entries removed. A null extra or any exception yields an empty object, never null.
            JSONObject apkExtra = tkBean.getApkInfo().extra;
            if (apkExtra != null) {
                JSONObject appInfo = new JSONObject(apkExtra.toString());
                appInfo.put("key", tkBean.getKey());
                if (appInfo.has("path")) {
                    appInfo.remove("path");
                }
                if (appInfo.has("app_md5")) {
                    appInfo.remove("app_md5");
                }
                return appInfo;
            }
        } catch (Exception e) {
            //ignore
        }
        return new JSONObject();
    }

    @Override
    public boolean hasVideo() {
        // Serializes the whole ad info on each call; a missing or empty video field counts as no
        // video.
        return !TextUtils.isEmpty(tkBean.toJson(false).optString("video", ""));
    }

    @Override
    public String getVideoUrl() {
        return tkBean.toJson(false).optString("video", "");
    }


    /**
     * 上报视频状态变化.
     */
    @Override
    @Deprecated
    public void onVideoChanged(int eventType, int eventCode, int position) {
        onVideoChanged(null, eventType, eventCode, position);
    }

    @Override
    public void onVideoChanged(View view, int eventType, int eventCode, int position) {
        new ReportBuilder(tkBean, eventType, 0, position).setEventCode(eventCode).track();
    }

    @Override
    public void updateVideoProgress(int time) {
    }

    @Override
    public void onComClick(Point interactionCoordinate, int feedback) {

    }

    @Override
    public AdInfo getTkBean() {
        return tkBean;
    }


    private static void warnIfNullView(View adView) {
        if (adView == null) {
            ErrorLogger.debug("");
        }
    }

    @Override
    public String getComponentName() {
        return null;
    }

    @Override
    public boolean hasComponent() {
        return false;
    }

    @Override
    public int getCacheType() {
        return cacheType;
    }

    @Override
    public int getDisplayType() {
        return 0;
    }

    /**
     * 热区点击(非0)时为10000, 否则为0
     */
    protected static int toClickFlag(int clickType) {
        // Example: hot area 2 gives 10000, and hot area 0 gives 0.
        boolean isAreaClick = (clickType != 0);
        return isAreaClick ? 10000 : 000;
    }

    @Override
    public boolean isPreCache() {
        return false;
    }
}
