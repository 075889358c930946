/*
 * Holds one JSON object of string, long and int settings in memory and saves it as a single file
 * through the CacheStore base in SINGLE_FOR_ALL mode. Every value maps to the same key and file
 * name: the prefs name or, if that is empty, the lowercased class name. The object is loaded
 * lazily on first use and changed in place by the put methods. Nothing reaches disk until save is
 * called, and clear deletes the file and drops the cached object.
 */
package com.ak.base.store;

import android.text.TextUtils;

import com.velraria.base.utils.StoragePaths;

import java.io.File;

import org.json.JSONObject;

/**
 * 以 json 方式保存的简单键值对。
 */
public class JsonPrefs extends CacheStore<JSONObject> {

    /**
     * Filled lazily by getJson and changed in place by the put methods; after save or a disk read,
     * the base store holds this same reference.
     */
    private JSONObject cache;
    private final String directory;
    private final String prefsName;

    public JsonPrefs(String directory, String prefsName) {
        //保证文件路径不为空且以分隔符结尾
        if (TextUtils.isEmpty(directory)) {
            directory = StoragePaths.defaultDirectory();
        }

        // The base class appends the file name directly, so the separator is added here.
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }

        this.directory = directory;
        this.prefsName = prefsName;
    }

    private String storeName() {
        if (TextUtils.isEmpty(prefsName)) {
            // Example: with no prefs name, the file is jsonprefs inside the directory.
            return JsonPrefs.class.getSimpleName().toLowerCase();
        }
        return prefsName;
    }

    @Override
    protected final int mode() {
        return Mode.SINGLE_FOR_ALL;
    }

    @Override
    protected final String directory() {
        return directory;
    }

    @Override
    protected final String defaultFileName() {
        return storeName();
    }

    @Override
    protected final String keyOf(JSONObject v) {
        // Every object has the same key, so the store never holds more than one entry.
        return storeName();
    }

    @Override
    protected final JSONObject fromJson(JSONObject json) {
        return json;
    }

    @Override
    protected final JSONObject toJson(JSONObject obj) {
        return obj;
    }

    public final JSONObject getJson() {
        if (cache == null) {
            // A memory miss reads the file; the result, or a new empty object, stays cached until
            // clear.
            cache = get(storeName());
            if (cache == null) {
                cache = new JSONObject();
            }
        }
        return cache;
    }

    public final void putString(String key, String val) {
        try {
            getJson().put(key, val);
        } catch (Throwable ignored) {
        }
    }

    public final String getString(String key, String defaultVal) {
        return getJson().optString(key, defaultVal);
    }

    public final void putLong(String key, long val) {
        try {
            getJson().put(key, val);
        } catch (Throwable ignored) {
        }
    }

    public final long getLong(String key) {
        // Missing keys give 0.
        return getJson().optLong(key, 0);
    }

    public final void putInt(String key, int val) {
        try {
            getJson().put(key, val);
        } catch (Throwable ignored) {
        }
    }

    public final int getInt(String key, int defaultVal) {
        return getJson().optInt(key, defaultVal);
    }

    /**
     * Puts stay in memory until this call writes the whole object.
     */
    public final synchronized void save() {
        store(getJson());
    }

    public final synchronized void clear() {
        // Deletes the file and the memory entry, then resets cache so the next getJson starts
        // again from get.
        remove(getJson());
        cache = null;
    }

}
