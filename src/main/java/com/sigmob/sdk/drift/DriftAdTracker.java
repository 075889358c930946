/*
 * Tracker for this placement's ad unit that turns start, click and close into event reports, and
 * start and click also into TrackingReporter pings. create calls onLoad at once, so each tracker
 * is loaded with its unit before the controller uses it. Each handler first rejects a null context
 * through Checks, then takes the slot id from the unit it is given.
 */
package com.sigmob.sdk.drift;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sigmob.sdk.base.common.AdTracker;
import com.sigmob.sdk.base.common.Constants;
import com.sigmob.sdk.base.common.TrackingEvent;
import com.sigmob.sdk.base.common.stats.EventReporter;
import com.sigmob.sdk.base.common.utils.Checks;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.network.TrackingReporter;

import java.util.HashMap;
import java.util.Map;

public class DriftAdTracker extends AdTracker {

    public static DriftAdTracker create(BaseAdUnit baseAdUnit) {
        DriftAdTracker driftAdTracker = new DriftAdTracker();
        driftAdTracker.onLoad(baseAdUnit);
        return driftAdTracker;
    }

    @Override
    public void onPlayStart(@NonNull final Context context, final int adCount, @NonNull final BaseAdUnit adUnit) {
        // The context is only checked, never used further.
        Checks.checkNotNull(context, "context cannot be null");
        logAdEvent(null, "start", adUnit, adUnit.getAdslot_id());
        TrackingReporter.track(adUnit, TrackingEvent.AD_START);
    }

    @Override
    public void onLoad(BaseAdUnit adUnit) {
        super.onLoad(adUnit);
    }

    @Override
    public void onAdClick(@NonNull Context context, int adType, @NonNull BaseAdUnit adUnit) {
        Checks.checkNotNull(context, "context cannot be null");

        logAdEvent(null, "click", adUnit, adUnit.getadslot_id());

        TrackingReporter.track(adUnit, TrackingEvent.AD_CLICK);

    }

    @Override
    public void onAdClose(@NonNull Context context, int adType, @NonNull BaseAdUnit adUnit) {
        // Close only sends an event report; unlike start and click it makes no TrackingReporter
        // call.
        Checks.checkNotNull(context, "context cannot be null");
        logAdEvent(null, "close", adUnit, adUnit.getAdslot_id());
    }

    /**
     * Same fields as the controller's logAdEvent but without placement_id, which travels only as
     * the report argument.
     */
    private void logAdEvent(String subCategory, String eventName, BaseAdUnit adUnit, String placementId) {
        EventReporter reporter = EventReporter.getInstance();
        Map<String, String> info = new HashMap<>();
        if (subCategory != null) {
            info.put("sub_category", subCategory);
        }
        info.put("platform", "sigmob");
        info.put(Constants.AD_TYPE, "3");
        reporter.report(adUnit, "5", 3, placementId, eventName, info);
    }
}
