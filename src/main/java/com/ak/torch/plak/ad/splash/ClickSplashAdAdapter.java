/*
 * Splash adapter that reports an explicit display type and keeps only the direct click path of
 * SplashAdAdapter. That path caches the ad, reports the click with touch and video details, sends
 * the action tracker and hands off to handleClick; its action-type test differs from the parent's.
 */
package com.ak.torch.plak.ad.splash;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.plak.track.AdActionTracker;

/**
 * 点击广告
 */
public final class ClickSplashAdAdapter extends SplashAdAdapter {

    /**
     * Returned by getDisplayType as given to the constructor; the cache type passed up to
     * SplashAdAdapter is fixed at 0.
     */
    private final int displayType;

    public ClickSplashAdAdapter(AdData2 adData2, int type) {
        super(adData2, 0);
        this.displayType = type;
    }

    @Override
    public final int getDisplayType() {
        return displayType;
    }

    @Override
    public final void onAdClick(Activity activity, View clickView, int reason, ActionCallBack callBack, Point upPoint, Point downPoint) {
        if (this.adModel == null) {
            return;
        }
        String actionType = adModel.getConfig().getActionType();
        // Only this action type runs the click flow; every other action type, including the
        // parent's "0" and "203", does nothing here.
        if (actionType.equals("")) {
            switch (adModel.getConfig().getAdType()) {
                case 0:
                case 1:
                    // Ad types 0 and 1 are persisted, and the ad is cached again when click-track
                    // data exists, so one click may cache it twice.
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
            // The action tracker is sent only for ads whose cache status is 0; the click report
            // above is sent in every case.
            if (this.adModel.getMeta().getCacheStatus() == 0) {
                AdActionTracker actionTracker = new AdActionTracker(21, adParams, adModel.getConfig(), reason);
                actionTracker.setFlag(0);
                if (downPoint != null) {
                    actionTracker.setPosition(downPoint.x, downPoint.y);
                }
                actionTracker.send();
            }

            // handleClick runs last, after both reports have been queued.
            this.handleClick(activity, reason, callBack);
        }
    }

}
