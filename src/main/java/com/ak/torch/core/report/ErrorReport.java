package com.ak.torch.core.report;

import com.velraria.base.utils.Clock;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.core.queue.ReportQueue;

import org.json.JSONObject;

/**
 * A report of an error inside the client, queued by report().
 */
public final class ErrorReport {

    private final JSONObject report = new JSONObject();

    public ErrorReport(int code, String message) {
        JsonHelper.put(report, "code", code);
        JsonHelper.put(report, "message", message);
    }

    public final ErrorReport setCause(Throwable cause) {
        JsonHelper.put(report, "cause", String.valueOf(cause));
        return this;
    }

    /**
     * The ad space the error happened on.
     */
    public final ErrorReport setPosId(String posId) {
        JsonHelper.put(report, "pos", posId);
        return this;
    }

    public final ErrorReport setSlotId(String slotId) {
        JsonHelper.put(report, "slot", slotId);
        return this;
    }

    /**
     * Where the error came from; a second call adds to the first.
     */
    public final ErrorReport setSource(String source) {
        String before = report.optString("source");
        JsonHelper.put(report, "source", before.isEmpty() ? source : before + " " + source);
        return this;
    }

    public final void report() {
        JsonHelper.put(report, "time", Clock.now());
        ReportQueue.getInstance().add(report);
    }
}
