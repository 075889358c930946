/*
 * Drives one placement's image ad through request, response, image download, show, click and
 * close, reporting each step to EventReporter and to a DriftAdListener. loadAd sends the request
 * through AdLoader with this controller as listener; onAdResponse stores the returned unit and
 * passes it to a DriftImageAd, which reports back through the AdStatusListener methods here.
 * onLoadEnd creates the DriftAdTracker, and showAd refuses to run until both tracker and unit
 * exist, so calls must follow loadAd, the response and load end. Listener callbacks from network
 * and load events are posted to the main looper, so they run on the UI thread. reset clears unit
 * and tracker, so a new load is needed before the next show.
 */
package com.sigmob.sdk.drift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sigmob.sdk.base.common.AdActivity;
import com.sigmob.sdk.base.common.AdConfig;
import com.sigmob.sdk.base.common.AdStatusListener;
import com.sigmob.sdk.base.common.Constants;
import com.sigmob.sdk.base.common.logging.SdkLog;
import com.sigmob.sdk.base.common.stats.EventCategory;
import com.sigmob.sdk.base.common.stats.EventReporter;
import com.sigmob.sdk.base.common.utils.ClientInfo;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.LoadAdRequest;
import com.sigmob.sdk.base.models.SigmobError;
import com.sigmob.sdk.base.network.AdLoader;
import com.sigmob.sdk.base.network.AdRequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DriftAdController implements AdRequestListener, AdStatusListener {
    private Handler mainHandler;
    private BaseAdUnit adUnit;
    private Context context;
    DriftAdListener listener;
    private DriftImageAd imageAd;
    private DriftAdTracker adTracker;

    String placementId;

    /**
     * On an empty placement or null context the listener gets ERROR_SIGMOB_REQUEST synchronously
     * and the constructor returns early, leaving imageAd and mainHandler unset.
     */
    public DriftAdController(@NonNull Context context, @NonNull String placementId, @NonNull DriftAdListener listener) {
        if (TextUtils.isEmpty(placementId)) {
            SdkLog.error("placement is empty");
            if (listener != null) {
                listener.onDriftAdError(SigmobError.ERROR_SIGMOB_REQUEST, placementId);
            }
            return;
        }
        if (context == null) {
            SdkLog.error("context is null");
            if (listener != null) {
                listener.onDriftAdError(SigmobError.ERROR_SIGMOB_REQUEST, placementId);
            }
            return;
        }
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;

        imageAd = new DriftImageAd(this);

        // Every listener callback is posted through this handler, except the synchronous errors
        // from the constructor and showAd.
        this.mainHandler = new Handler(Looper.getMainLooper());

    }

    private void reportDriftError(final SigmobError error, final String placementId) {
        SdkLog.info("onDriftError: " + error + " :placementId: " + placementId);
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDriftAdError(error, placementId);
                        }
                    }
                }
        );

    }

    /**
     * Records a failure with the step name as category, the numeric error code as sub_category and
     * the message text, using fixed report arguments that differ from logAdEvent's.
     */
    private void logAdError(String event_type, BaseAdUnit baseAdUnit, int error_code, String error_message) {
        EventReporter reporter = EventReporter.getInstance();
        Map<String, String> info = new HashMap<>();
        info.put("category", event_type);
        info.put("sub_category", String.valueOf(error_code));
        info.put("error_message", error_message);
        reporter.report(baseAdUnit, "9", 3, null, event_type, info);
    }

    /**
     * Step events carry ad type, platform and placement id, plus sub_category when given; response
     * and load steps pass "1" after success and "0" after failure, while loadAd passes the INIT
     * category name.
     */
    private void logAdEvent(String subCategory, String eventName, BaseAdUnit adUnit, String placementId) {
        EventReporter reporter = EventReporter.getInstance();
        Map<String, String> info = new HashMap<>();
        if (subCategory != null) {
            info.put("sub_category", subCategory);
        }
        info.put(Constants.AD_TYPE, "3");
        info.put("platform", "sigmob");
        info.put("placement_id", placementId);
        reporter.report(adUnit, "5", 3, placementId, eventName, info);
    }

    public void showAd() {
        // adTracker is set only in onLoadEnd and adUnit only in onAdResponse, so showing before
        // the image download finishes, or after reset, reports ERROR_SIGMOB_AD_PLAY at once.
        if (adTracker == null || adUnit == null || context == null || imageAd == null) {
            if (listener != null) {
                listener.onDriftAdError(SigmobError.ERROR_SIGMOB_AD_PLAY, placementId);
            }
            return;
        } else {
            imageAd.show(context, adUnit);
        }
    }

    /**
     * The click event is logged even with no unit loaded; tracker click, listener notice and the
     * AdActivity launch happen only when a unit exists, and the tracker gets the stored context
     * while the activity starts from the caller's.
     */
    public void handleClick(Context activityContext, final String url) {
        logAdEvent(null, "click", adUnit, placementId);

        if (adUnit != null) {
            if (adTracker != null) {
                adTracker.onAdClick(context, 0, adUnit);
            }
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDriftAdClick(url, placementId, adUnit);
                            }

                        }
                    }
            );
            // The request id's hashCode is the last argument; onAdResponse derives its
            // broadcastIdentifier the same way from getRequest_id.
            AdActivity.start(activityContext, AdActivity.class, adUnit, adUnit.getRequestId().hashCode());
        }

    }

    @Override
    public void onLoadStart(BaseAdUnit adUnit) {
        // Uses the unit's own slot id rather than placementId.
        logAdEvent(null, "loadstart", adUnit, adUnit.getadslot_id());
    }

    @Override
    public void onLoadError(BaseAdUnit adUnit, String error) {
        logAdEvent("0", EventCategory.LOADEND.getName(), adUnit, adUnit.getadslot_id());
        logAdError(EventCategory.LOADEND.getName(), adUnit, SigmobError.ERROR_SIGMOB_FILE_DOWNLOAD.getErrorCode(), error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriftAdError(SigmobError.ERROR_SIGMOB_FILE_DOWNLOAD, placementId);
                }

            }
        });
    }

    @Override
    public void onRequestError(SigmobError error, String message, LoadAdRequest loadAdRequest) {
        logAdError(EventCategory.RESPOND.getName(), null, error.getErrorCode(), message);
        logAdEvent("0", EventCategory.RESPOND.getName(), null, placementId);
        reportDriftError(error, loadAdRequest.getPlacementId());
    }

    public File getImageFile() {
        if (imageAd != null)
            return imageAd.getImageFile();
        return null;
    }

    @Override
    public void onLoadEnd(BaseAdUnit adUnit) {
        // Built from the unit stored by onAdResponse rather than the parameter; creating it here
        // is what lets showAd and onAdShown proceed.
        adTracker = DriftAdTracker.create(this.adUnit);
        logAdEvent("1", "loadend", adUnit, adUnit.getadslot_id());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener !=null){
                    listener.onDriftAdLoaded( placementId, DriftAdController.this.adUnit);
                }
            }
        });
    }

    @Override
    public void onAdResponse(BaseAdUnit adUnit, String error) {
        logAdEvent("1", EventCategory.RESPOND.getName(), adUnit, placementId);
        this.adUnit = adUnit;

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("AD_UNIT_KEY", adUnit);
        localExtras.put("broadcastIdentifier", (long) adUnit.getRequest_id().hashCode());

        imageAd.prepare(context, localExtras, adUnit);
    }

    public void loadAd() {
        logAdEvent(EventCategory.INIT.getName(), EventCategory.REQUEST.getName(), null, placementId);
        // ClientInfo is updated before its request id is read for the new request.
        ClientInfo.update();
        String request_id = ClientInfo.getRequestId();
        LoadAdRequest loadAdRequest = new LoadAdRequest(request_id, placementId, 3, null);
        AdLoader.load(AdConfig.getInstance().getAdRequestUrl(), loadAdRequest, this);
    }

    @Override
    public void onAdShown(final BaseAdUnit adUnit) {
        // Relies on onLoadEnd having created the tracker, and reports the stored unit rather than
        // the parameter.
        this.adTracker.onPlayStart(context, 0, this.adUnit);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriftAdShown(placementId, DriftAdController.this.adUnit);
                }
            }
        });

    }

    /**
     * Clears only unit and tracker; imageAd keeps its file, so getImageFile can still return the
     * last downloaded image.
     */
    public void reset() {
        adUnit = null;
        adTracker = null;
    }

    @Override
    public void onAdReady(BaseAdUnit adUnit) {
    }

    /**
     * Only logs close_drift; the listener is not notified.
     */
    public void onDriftClosed() {
        logAdEvent(null, "close_drift", adUnit, placementId);
    }

    @Override
    public void onAdClosed(BaseAdUnit adUnit) {
        if (this.adUnit != null) {
            logAdEvent(null, "close", this.adUnit, this.adUnit.getadslot_id());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDriftAdClosed(placementId, DriftAdController.this.adUnit);
                    }
                }
            });
        }

    }
}
