package com.ak.torch.core.report;

import com.velraria.base.utils.Clock;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.core.queue.ReportQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports made by the host through Core.invokeCore: the parameters are queued as one report.
 */
public final class ReportBridge {

    public static Object invoke(Object... parameters) {
        JSONObject report = new JSONObject();
        JSONArray values = new JSONArray();
        for (Object parameter : parameters) {
            values.put(String.valueOf(parameter));
        }
        JsonHelper.put(report, "params", values);
        JsonHelper.put(report, "time", Clock.now());
        ReportQueue.getInstance().add(report);
        return null;
    }
}
