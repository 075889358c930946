/*
 * A follow-up action posted by AdActionHandler.handleClick when bit 3 is set and the deep link can
 * be opened. It keeps the click's activity, type mask and callback so that the fallback dispatch
 * receives them unchanged.
 */
package com.ak.torch.core.action;

import android.app.Activity;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.arrival.ArrivalCounter;
import com.ak.torch.core.report.ReportBuilder;

/**
 * 深链类型点击
 */
final class DeepLinkAction implements ActionCallBack.Action {
    private Activity activity;
    private int type;
    private ActionCallBack callBack;
    private AdActionHandler adHandler;

    DeepLinkAction(AdActionHandler adHandler, Activity activity, int type, ActionCallBack callBack) {
        this.adHandler = adHandler;
        this.activity = activity;
        this.type = type;
        this.callBack = callBack;
    }

    @Override
    public final boolean doAction() {
        // On success, event 61 is reported with source 0 and the ad is marked arrived while
        // ArrivalCounter allows it. On failure, the link-type dispatch runs with the stored
        // arguments.
        boolean result = adHandler.openDeepLink();
        if (result) {
            ErrorLogger.log("deeplink is opened");
            boolean isArriveCountEnough = ArrivalCounter.shouldReport(adHandler.adBean.getAdInfo().getKey());
            if (isArriveCountEnough) {
                new ReportBuilder(adHandler.adBean.getAdInfo(), 61, 0, 0).setTkExtra(adHandler.adBean.getAdInfo().getTkExtra()).track();
                adHandler.adBean.getAdInfo().markArrived();
                ArrivalCounter.record(adHandler.adBean.getAdInfo().getKey());
            }
            return true;
        } else {
            AdActionHandler.dispatchAfterDeepLinkFailed(adHandler, activity, type, callBack);
            return false;
        }

    }


}
