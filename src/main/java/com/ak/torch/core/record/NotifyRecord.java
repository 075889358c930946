package com.ak.torch.core.record;

import com.velraria.base.utils.JsonHelper;

import org.json.JSONObject;

/**
 * A finished download whose app is to be installed: its app (the record's id), its ad, its
 * download task's key, its notification and when it finished.
 */
public final class NotifyRecord {
    public final String id;
    public final String adId;
    public final String taskId;
    public final int notifyId;
    public final long timestamp;

    public NotifyRecord(String id, String adId, String taskId, int notifyId, long timestamp) {
        this.id = id;
        this.adId = adId;
        this.taskId = taskId;
        this.notifyId = notifyId;
        this.timestamp = timestamp;
    }

    public static NotifyRecord parse(JSONObject json) {
        return new NotifyRecord(json.optString("id"), json.optString("ad"), json.optString("task"),
                json.optInt("notify"), json.optLong("time"));
    }

    final JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "id", id);
        JsonHelper.put(json, "ad", adId);
        JsonHelper.put(json, "task", taskId);
        JsonHelper.put(json, "notify", notifyId);
        JsonHelper.put(json, "time", timestamp);
        return json;
    }
}
