package com.ak.torch.core.task.config;

import com.ak.base.store.JsonPrefs;
import com.ak.torch.base.config.StoragePaths;

import org.json.JSONObject;

/**
 * The client's remote switches, read from their store; a switch that is not stored gives the
 * caller's default.
 */
public final class CloudSwitchCache {

    private static JSONObject switches;

    /**
     * Reads the store again, replacing the switches in memory.
     */
    public static synchronized void load() {
        switches = new JsonPrefs(StoragePaths.getPrefsDir(), "cloud_switch").getJson();
    }

    private static synchronized JSONObject getSwitches() {
        if (switches == null) {
            load();
        }
        return switches;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSwitches().optBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getSwitches().optInt(key, defaultValue);
    }
}
