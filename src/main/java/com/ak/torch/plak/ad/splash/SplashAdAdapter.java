/*
 * Adapts one splash ad's data to the AdActionHandler callbacks and sends the matching reports and
 * action trackers for shows, closes, clicks and video events. Trackers are sent only while the
 * ad's cache status is 0, and isPreCache treats status 1 as pre-cached. Clicks take one of two
 * paths by action type: "0" reports and then calls handleClick at once, while "203" first sends
 * the APK URL through AdUrlSender and continues in SplashAdCallback. Video events keep the play
 * position and fire quartile-style track URLs once each as playback passes their second marks.
 */
package com.ak.torch.plak.ad.splash;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdParams;
import com.ak.torch.base.model.TrackUrls;
import com.ak.torch.click.url.AdUrlSender;
import com.ak.torch.click.url.UrlListBuilder;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.AdActionHandler;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.report.VideoHelper;
import com.ak.torch.plak.track.AdActionTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏代理类
 */
public class SplashAdAdapter extends AdActionHandler {
    public AdData2 adModel;
    /**
     * Package-visible so SplashAdCallback can compare it with the APK URL; filled with that URL on
     * the first "203" click when still empty.
     */
    String targetUrl = "";
    /**
     * Latest play position in milliseconds, used as the view time in click reports of video ads.
     */
    protected int videoPosition = 0;
    private VideoHelper videoHelper;
    protected AdParams adParams;
    /**
     * Position in milliseconds up to which video track URLs have been sent; -1 means nothing has
     * been sent yet.
     */
    private int lastReportedPosition = -1;
    /**
     * Makes sure the VideoHelper is attached on the first start event only, not on every resume.
     */
    private boolean firstVideoStart = true;

    public SplashAdAdapter(AdData2 adData2, int cacheType) {
        super(adData2, cacheType);
        this.adModel = adData2;
        this.adParams = adModel.getConfig().getAdParams();
    }

    @Override
    public void onAdClosed(int closedType) {
        super.onAdClosed(closedType);
        if (adModel.getMeta().getCacheStatus() == 0) {
            new AdActionTracker(31, adParams, adModel.getConfig()).send();
        }
    }

    @Override
    public void onAdClosed(int closedType, String message, int playTime) {
        super.onAdClosed(closedType, message, playTime);
        if (adModel.getMeta().getCacheStatus() == 0) {
            new AdActionTracker(31, adParams, adModel.getConfig())
                    .setCloseInfo(closedType, message)
                    .send();
        }
    }

    @Override
    public void onAdShowed(View adView, boolean hasArrive, int playTime) {
        if (adModel.getMeta().getCacheStatus() == 0) {
            // adShowed is read before super.onAdShowed runs: type 10 is used while it is false and
            // 11 once it is true.
            AdActionTracker tracker = adShowed ? //是否曝光过
                    new AdActionTracker(11, adParams, adModel.getConfig()) :
                    new AdActionTracker(10, adParams, adModel.getConfig());
            // The flag is 1 only when the ad has arrived and its config tracks exposure; in every
            // other case it is 0.
            tracker.setFlag(hasArrive ? (adModel.getConfig().isExposureTracked() ? 1 : 0) : 0).send();
        }

        super.onAdShowed(adView, hasArrive, playTime);
    }

    @Override
    public void onComClick(Point point, int reason) {
        if (!hasComponent()) {
            return;
        }
        // The component click is reported only for action type "0"; components on other action
        // types do nothing.
        if (adModel.getConfig().getActionType().equals("0")) {
            ErrorLogger.log(adModel.getMeta().adSpaceId + "" + adModel.getMeta().time);
            ReportBuilder builder = new ReportBuilder(adModel.getAdInfo(), 22, 0, reason)
                    .setCacheType(cacheType);
            if (hasVideo()) {
                builder.setViewTime(videoPosition);
            }
            AdActionTracker actionTracker = new AdActionTracker(22, adParams, adModel.getConfig(), 0);
            if (point != null) {
                actionTracker.setPosition(point.x, point.y);
            }
            actionTracker.setFlag(1);
            actionTracker.send();
            reportClick(builder);
        }
    }

    @Override
    public void onAdClick(Activity activity, View clickView, int reason, ActionCallBack callBack, Point upPoint, Point downPoint) {
        if (this.adModel == null) {
            return;
        }
        String actionType = adModel.getConfig().getActionType();
        // Action type "0" handles the click directly; "203" goes through the URL sender below, and
        // any other value is ignored.
        if (actionType.equals("0")) {
            switch (adModel.getConfig().getAdType()) {
                case 0:
                case 1:
                    AdCacheManager.cacheAd(adModel); //adData做持久化
                    break;
            }
            if (!TextUtils.isEmpty(this.adModel.getConfig().getClickTrackData())) {
                AdCacheManager.cacheAd(this.adModel);
            }
            ErrorLogger.log(adModel.getMeta().adSpaceId + "" + adModel.getMeta().time);
            ReportBuilder builder = new ReportBuilder(adModel.getAdInfo(), 21, toClickFlag(reason), this.clickTkFrom)
                    .setTouchInfo(clickView, upPoint, downPoint)
                    .setCacheType(cacheType)
                    .setCacheStatus(adModel.getMeta().getCacheStatus());
            if (hasVideo()) {
                builder.setViewTime(videoPosition);
            }
            builder.track();
            if (this.adModel.getMeta().getCacheStatus() == 0) {
                AdActionTracker actionTracker = new AdActionTracker(21, adParams, adModel.getConfig(), reason);
                actionTracker.setFlag(0);
                if (downPoint != null) {
                    actionTracker.setPosition(downPoint.x, downPoint.y);
                }
                actionTracker.send();
            }
            this.handleClick(activity, reason, callBack);

        } else if (actionType.equals("203")) {
            // The parent handler runs first for this path, and adModel is checked again afterwards
            // before it is used.
            super.onAdClick(activity, clickView, reason, callBack, upPoint, downPoint);
            if (this.adModel == null) {
                return;
            }

            if (this.adModel.getMeta().getCacheStatus() == 0) {
                AdActionTracker tracker = new AdActionTracker(21, adParams, adModel.getConfig(), reason);
                if (downPoint != null) {
                    tracker.setPosition(downPoint.x, downPoint.y);
                }
                tracker.send();
            }

            List<String> urlList = new ArrayList<>();
            // Falls back to the APK URL when no target URL was set; SplashAdCallback compares
            // against the same value to decide whether to save the returned path.
            if (TextUtils.isEmpty(targetUrl)) {
                targetUrl = adModel.getAdInfo().getApkInfo().url;
            }
            urlList.add(targetUrl);

            UrlListBuilder urlListBuilder = new UrlListBuilder().setUrls(urlList);

            List<String> allUrls = urlListBuilder.withClickInfo(adModel, clickView, upPoint, downPoint).build();

            // The click is finished asynchronously: SplashAdCallback calls handleClick on both
            // success and failure.
            new AdUrlSender(this.adModel, allUrls).setCallback(new SplashAdCallback(this, activity, reason, callBack)).send();
        }
    }

    @Override
    public void onVideoChanged(View adView, int status, int position, int duration) {
        ErrorLogger.debug("onVideoChanged,status:" + status + " currentPosition:" + position + "  view:" + adView);
        if (!hasVideo()) {
            return;
        }

        // The position is stored before any status filtering, so later click reports use the
        // latest position.
        videoPosition = position;
        // The status code itself is used as the tracker type, so every video event is sent before
        // the status-specific handling below.
        new AdActionTracker(status, this.adParams, adModel.getConfig()).send();
        switch (status) {
            case 81:
                ErrorLogger.debug("onVideoChanged,VideoStart dsp id:" + adModel.getConfig().getDspId() + " isFirstStart:" + firstVideoStart);
                if (adModel.getConfig().isVideoTrackEnabled()) {
                    // The helper is attached only when the config enables video tracking and this
                    // is the first start event.
                    if (firstVideoStart) {
                        videoHelper = new VideoHelper(adModel.getConfig().getAdParams()).attach(adView);
                        firstVideoStart = false;
                    }
                }
                break;
            case 82:
                reportVideoProgress(position);
                break;
            // Completion releases the helper and then falls through to the pause-style handling.
            // Both send pending track URLs up to the position and reset the mark to -1, so a
            // replay sends them again.
            case 85:
                if (videoHelper != null) {
                    videoHelper.release();
                }
                videoHelper = null;
                // fall through
            case 84:
                reportVideoProgress(position);
                lastReportedPosition = -1;
                break;
            default:
                break;
        }
        super.onVideoChanged(adView, status, position, duration);
    }

    @Override
    public void updateVideoProgress(int position) {
        ErrorLogger.debug("updateVideoProgress, currentPosition:" + position);
        if (!hasVideo()) {
            return;
        }

        videoPosition = position;
        reportVideoProgress(position);
    }

    @Override
    public boolean isPreCache() {
        if (this.adModel == null) {
            return false;
        }
        if (this.adModel.getMeta().getCacheStatus() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 上报视频进度
     *
     * @param position 当前播放位置
     */
    private void reportVideoProgress(int position) {
        // Positions at or before the last reported one send nothing, so repeated or backward
        // updates do not double-report.
        if (position > lastReportedPosition) {
            List<TrackUrls> trackUrlsList = adParams.getVideoTracks();
            for (int index = 0; index < trackUrlsList.size(); index++) {
                TrackUrls trackUrls = trackUrlsList.get(index);
                // A track of type n fires when n*1000 ms lies in (last, position]. With last -1,
                // position 3500 and types 0, 3 and 5, types 0 and 3 fire; a later position of 5200
                // fires type 5.
                if (lastReportedPosition < trackUrls.type * 1000L && trackUrls.type * 1000L <= position) {
                    AdActionTracker tracker = new AdActionTracker(80, adParams, adModel.getConfig());
                    tracker.setUrls(trackUrls.urls);
                    tracker.send();
                }
            }
            lastReportedPosition = position;
        }
    }

    /**
     * Copies the list in order into a new JSONArray and stores it under the key through
     * JsonHelper.
     */
    static void putList(JSONObject object, String key, List<?> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i));
        }
        JsonHelper.put(object, key, array);
    }
}
