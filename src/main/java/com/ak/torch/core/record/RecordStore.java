package com.ak.torch.core.record;

import com.ak.base.store.JsonPrefs;
import com.ak.torch.base.config.StoragePaths;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The finished downloads still to be installed, one per app, in the client's store.
 */
public final class RecordStore {

    private static JsonPrefs open() {
        return new JsonPrefs(StoragePaths.getPrefsDir(), "torch_install_records");
    }

    public static synchronized void add(NotifyRecord record) {
        JsonPrefs prefs = open();
        try {
            prefs.getJson().put(record.id, record.toJson());
        } catch (Exception ignored) {
            return;
        }
        prefs.save();
    }

    /**
     * Every record, by its app.
     */
    public static synchronized Map<String, JSONObject> getAll() {
        Map<String, JSONObject> all = new HashMap<>();
        JSONObject json = open().getJson();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject record = json.optJSONObject(key);
            if (record != null) {
                all.put(key, record);
            }
        }
        return all;
    }

    /**
     * Drops the record of the app, which is installed now.
     */
    public static synchronized void remove(String id) {
        JsonPrefs prefs = open();
        if (prefs.getJson().remove(id) != null) {
            prefs.save();
        }
    }

    public static synchronized void removeAll(Collection<String> ids) {
        JsonPrefs prefs = open();
        for (String id : ids) {
            prefs.getJson().remove(id);
        }
        prefs.save();
    }
}
