package com.ak.torch.core.report;

import com.velraria.base.utils.Clock;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.core.queue.ReportQueue;

import org.json.JSONObject;

/**
 * One report of the client: an event on an ad (or on an ad space) with its details, queued by
 * track().
 */
public final class ReportBuilder {

    private final JSONObject report = new JSONObject();

    public ReportBuilder(AdInfo info, int event, int flag, int from) {
        JsonHelper.put(report, "key", info.getKey());
        JsonHelper.put(report, "event", event);
        JsonHelper.put(report, "flag", flag);
        JsonHelper.put(report, "from", from);
    }

    public ReportBuilder(String adSpaceId) {
        JsonHelper.put(report, "adspace", adSpaceId);
    }

    /**
     * 0 for an ad fresh from the network, 2 for one read from the offline cache.
     */
    public final ReportBuilder setCacheType(int cacheType) {
        JsonHelper.put(report, "cache", cacheType);
        return this;
    }

    public final ReportBuilder setExtra(Object extra) {
        JsonHelper.put(report, "extra", extra);
        return this;
    }

    /**
     * How long a splash took from its loader's start to its result, and whether it loaded.
     */
    public final ReportBuilder setSplashTime(boolean success, long start, long end) {
        JsonHelper.put(report, "success", success);
        JsonHelper.put(report, "cost", end - start);
        return this;
    }

    public final void track() {
        JsonHelper.put(report, "time", Clock.now());
        ReportQueue.getInstance().add(report);
    }
}
