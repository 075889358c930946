package com.ak.torch.core.queue;

import com.ak.base.store.JsonPrefs;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.config.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's reports: kept in memory as they are made, and moved in one batch to the report
 * store on flush. The code names no report server, so the store is where they stay.
 */
public final class ReportQueue {

    private static final ReportQueue instance = new ReportQueue();

    private final List<JSONObject> pending = new ArrayList<>();
    private JsonPrefs store;

    public static ReportQueue getInstance() {
        return instance;
    }

    private ReportQueue() {
    }

    public final synchronized void add(JSONObject report) {
        pending.add(report);
    }

    public final synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        if (store == null) {
            store = new JsonPrefs(StoragePaths.getPrefsDir(), "torch_report");
        }
        JSONArray reports = store.getJson().optJSONArray("reports");
        if (reports == null) {
            reports = new JSONArray();
        }
        for (JSONObject report : pending) {
            reports.put(report);
        }
        JsonHelper.put(store.getJson(), "reports", reports);
        store.save();
        pending.clear();
    }
}
