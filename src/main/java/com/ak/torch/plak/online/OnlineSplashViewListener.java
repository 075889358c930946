/*
 * Receives native ad results for an OnlineSplashViewLoader and keeps its shared loaded flag. The
 * first success wraps the first ad's key in a SplashViewAd for the load callback. Later successes
 * and failures instead send a report built from the owner's request and notify the view listener.
 * A failure before any success dismisses the presenter and forwards the failure. Every success
 * also posts a SplashLoadNotifier through ListenerHub.
 */
package com.ak.torch.plak.online;

import com.ak.async.ui.ListenerHub;
import com.ak.torch.core.ad.SplashViewAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.request.AdLoadCallback;

import java.util.List;

final class OnlineSplashViewListener implements AdLoadCallback<List<TorchNativeAd>> {

    final OnlineSplashViewLoader owner;

    OnlineSplashViewListener(OnlineSplashViewLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(AdResponse<List<TorchNativeAd>> response) {
        if (!owner.loaded) {
            SplashViewAd nativeAd = new SplashViewAd(new SplashAdEventListener(this));
            // Assumes a non-empty list; only the first ad's key is used.
            nativeAd.setKey(response.data.get(0).getKey());
            owner.loadCallback.onAdLoaded(new AdLoadCallback.AdResponse(response.status, response.code, nativeAd));
            // Set after the callback, so every later result takes the report branch.
            owner.loaded = true;
        } else {
            if (!owner.loaded) owner.startTime = owner.presenter.getStartTime();
            // Measured from owner.startTime, which request sets. The success report passes 1, 0, 0
            // and an empty message, where the failure report passes 0, 1, the code and the
            // message.
            new ReportBuilder(owner.adRequest.getAdSpaceId(), owner.adRequest.getSlotConfig().getSpaceKey(),
                    owner.adRequest.getSlotConfig().getAppKey(), owner.adRequest.getDuration(), owner.adRequest.getRequestId(), 1)
                    .fill(owner.adRequest.getRules().getReportType(), owner.adRequest.clampAdNum(100),
                            1, 0, 0, "", owner.startTime, owner.adRequest.getRules().getReportExtra())
                    .setStatus(0).send();
            owner.listener.onAdLoadSuccess(response.data.get(0).getKey());
        }
        ListenerHub.post(new SplashLoadNotifier(this, response));
    }

    @Override
    public void onAdDeferred(AdResponse<List<TorchNativeAd>> response) {

    }

    @Override
    public final void onLoadFailed(int status, boolean first, int code, String message) {
        if (!owner.loaded) {
            // A failure before any success closes the presenter that request showed.
            owner.presenter.dismiss();
            owner.loadCallback.onLoadFailed(status, first, code, message);
        } else {
            if (!owner.loaded) owner.startTime = owner.presenter.getStartTime();
            new ReportBuilder(owner.adRequest.getAdSpaceId(), owner.adRequest.getSlotConfig().getSpaceKey(),
                    owner.adRequest.getSlotConfig().getAppKey(), owner.adRequest.getDuration(), owner.adRequest.getRequestId(), 1)
                    .fill(owner.adRequest.getRules().getReportType(), owner.adRequest.clampAdNum(100),
                            0, 1, code, message, owner.startTime, owner.adRequest.getRules().getReportExtra())
                    .setStatus(0).send();
            owner.listener.onAdLoadFailed(code, message);
        }
    }

    @Override
    public void onError(int status, String message) {

    }
}
