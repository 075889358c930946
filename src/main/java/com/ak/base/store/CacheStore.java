/*
 * Keeps JSON-serializable values in a concurrent in-memory map keyed by keyOf and mirrors them to
 * files under directory(). The file layout follows a mode chosen by the subclass: one file for
 * everything, one JSON file per key, or per-key files that hold nothing. get reads a value's file
 * only on a memory miss, while contains first loads the whole directory or file, once. Writes
 * update memory first and disk second. Disk errors are swallowed, leaving the memory copy in place
 * with no signal, and all public methods synchronize on the store.
 */
package com.ak.base.store;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * key-value 存储器
 *
 * @param <T> 返回值 T 是外部自定义的类型，可以序列化成 json
 *            <p/>
 */
public abstract class CacheStore<T> {

    /**
     * Set once loadAll has run, which happens only through contains.
     */
    private boolean loaded;
    /**
     * In-memory copy keyed by keyOf; null values are never put here.
     */
    private ConcurrentHashMap<String, T> entries;

    public CacheStore() {
        entries = new ConcurrentHashMap<>();
        loaded = false;
    }

    /**
     * 将对象存入缓存，如果不存在
     *
     * @param obj key-value 的 value
     */
    public final synchronized void addIfAbsent(T obj) {
        // If the key already exists, both memory and disk are left unchanged.
        if (obj != null && !entries.containsKey(keyOf(obj))) {
            entries.put(keyOf(obj), obj);
            writeToDisk(obj);
        }
    }

    /**
     * 删除缓存
     *
     * @param obj key-value 的 value
     */
    public final synchronized void remove(T obj) {
        if (obj != null) {
            entries.remove(keyOf(obj));
            // delete from disk
            try {
                // The file name follows the mode: the key for per-key modes, and defaultFileName
                // for SINGLE_FOR_ALL.
                File file = openFile(directory() + fileNameFor(obj));
                if (file != null && file.exists()) {
                    // In SINGLE_FOR_ALL this deletes the shared file, removing whatever was
                    // written there and not only this value.
                    switch (mode()) {
                        case Mode.SINGLE_FOR_ALL:
                        case Mode.MULTI_OBJ_IN_MULTI_FILE:
                        case Mode.ONLY_KEY_IN_MULTI_FILE:
                            file.delete();
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 根据key获取
     *
     * @param key key-value 的 key
     * @return key-value 的 value
     */
    public final synchronized T get(String key) {
        // Null or empty keys return null without touching disk.
        if (!TextUtils.isEmpty(key)) {
            T t = entries.get(key);
            if (t != null) {
                return t;
            } else {
                // try to load from disk
                T val = loadFromDisk(key);
                // A value read from disk is put into memory, so later gets skip the file. In
                // ONLY_KEY mode the disk read gives null, so such keys appear only after contains
                // has loaded them.
                if (val != null) {
                    memorize(val);
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * 存入缓存，如果已经存在则替换旧值，否则存入一条新值
     *
     * @param obj key-value 的 value
     */
    public final synchronized void store(T obj) {
        if (obj != null) {
            // A new key goes through addIfAbsent, which already writes the file; the write after
            // the branch then runs on both paths.
            if (entries.containsKey(keyOf(obj))) {
                entries.replace(keyOf(obj), obj);
            } else {
                addIfAbsent(obj);
            }
            writeToDisk(obj);
        }
    }

    public final synchronized boolean contains(String key) {
        // The first call loads every stored entry, so contains can see keys that get has not read
        // yet.
        ensureLoaded();
        return entries.containsKey(key);
    }

    private synchronized ConcurrentHashMap<String, T> ensureLoaded() {
        if (!loaded) {
            loadAll();
            // Set even when loadAll swallowed an error, so a failed load is not retried.
            loaded = true;
        }
        return entries;
    }

    private static File openFile(String path) {
        try {
            File file = new File(path);
            // Any failure makes openFile return null, and callers then skip the disk step.
            FileIo.ensureFile(file);
            return file;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * directory() is joined without a separator, so it must end with one. For example, in
     * MULTI_OBJ_IN_MULTI_FILE a value with key "a" lives at directory() + "a", while in
     * SINGLE_FOR_ALL every value maps to one file.
     */
    private String fileNameFor(T obj) {
        String fileName;
        switch (mode()) {
            case Mode.ONLY_KEY_IN_MULTI_FILE:
            case Mode.MULTI_OBJ_IN_MULTI_FILE:
                fileName = keyOf(obj);
                break;
            case Mode.SINGLE_FOR_ALL:
            default:
                fileName = defaultFileName();
                break;
        }
        return fileName;
    }

    private void memorize(T obj) {
        entries.put(keyOf(obj), obj);
    }

    private void writeToDisk(T obj) {
        try {
            File file = openFile(directory() + fileNameFor(obj));
            // Writes happen only if the file exists after openFile. Both JSON modes write toJson
            // of this single value, while ONLY_KEY writes nothing, so only the file's existence
            // records the key.
            if (file != null && file.exists()) {
                switch (mode()) {
                    case Mode.SINGLE_FOR_ALL:
                        FileIo.write(file, toJson(obj).toString());
                        break;
                    case Mode.ONLY_KEY_IN_MULTI_FILE:
                        // do nothing for only key mode
                        break;
                    case Mode.MULTI_OBJ_IN_MULTI_FILE:
                        FileIo.write(file, toJson(obj).toString());
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private T loadFromDisk(String key) {
        try {
            // Per-key modes open the file named after the key; SINGLE_FOR_ALL opens the shared
            // file whatever key is asked for.
            File file = openFile(directory() + (mode() == Mode.ONLY_KEY_IN_MULTI_FILE || mode() == Mode.MULTI_OBJ_IN_MULTI_FILE ? key : defaultFileName()));
            if (file != null && file.exists()) {
                String content = FileIo.read(file);
                if (!TextUtils.isEmpty(content)) {
                    switch (mode()) {
                        case Mode.SINGLE_FOR_ALL:
                        case Mode.MULTI_OBJ_IN_MULTI_FILE:
                            // In SINGLE_FOR_ALL the one parsed object is returned for any key
                            // asked.
                            return fromJson(new JSONObject(content));
                        case Mode.ONLY_KEY_IN_MULTI_FILE:
                            // Key-only files carry no value to rebuild.
                            return null;
                        default:
                            // do nothing
                            break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    private ConcurrentHashMap<String, T> loadAll() {
        try {
            File file;
            String content;
            switch (mode()) {
                case Mode.ONLY_KEY_IN_MULTI_FILE:
                    file = new File(directory());
                    if (file.exists() && file.isDirectory()) {
                        // Each file name in the directory becomes a key and is stored as the value
                        // itself through an unchecked cast to T.
                        String[] keys = file.list();
                        for (String key : keys) {
                            if (!TextUtils.isEmpty(key)) {
                                memorize((T) key);
                            }
                        }
                    }
                    break;
                case Mode.MULTI_OBJ_IN_MULTI_FILE:
                    file = new File(directory());
                    if (file.exists() && file.isDirectory()) {
                        // Each file is parsed on its own; a file that fails to parse throws out of
                        // the loop and ends the load with whatever was read so far.
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                content = FileIo.read(f);
                                if (!TextUtils.isEmpty(content)) {
                                    memorize(fromJson(new JSONObject(content)));
                                }
                            }
                        }
                    }
                    break;
                case Mode.SINGLE_FOR_ALL:
                    // The shared file holds one JSON object, which becomes one entry.
                    file = openFile(directory() + defaultFileName());
                    if (file != null && file.exists()) {
                        content = FileIo.read(file);
                        if (!TextUtils.isEmpty(content)) {
                            memorize(fromJson(new JSONObject(content)));
                        }
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
        } catch (Throwable ignored) {
        }

        return entries;
    }

    /**
     * 缓存模式
     *
     * @return 缓存模式
     */
    protected abstract int mode();

    /**
     * 序列化成 JSON
     *
     * @param v key-value 的 value
     * @return JSON
     */
    protected abstract JSONObject toJson(T v);

    /**
     * 反序列化
     *
     * @param json value 对应的 JSON
     * @return key-value 中的 value
     */
    protected abstract T fromJson(JSONObject json);

    /**
     * @return 缓存的文件目录
     */
    protected abstract String directory();

    /**
     * mode 为 SINGLE_FOR_ALL 时，文件名
     *
     * @return 缓存文件名
     */
    protected abstract String defaultFileName();

    /**
     * mode 为 ONLY_KEY_IN_MULTI_FILE, MULTI_OBJ_IN_MULTI_FILE 时，文件名
     *
     * @return 缓存文件名
     */
    protected abstract String keyOf(T v);

    /**
     * Values returned by mode(); any other value makes reads, writes and deletes skip the file.
     */
    static final class Mode {
        /**
         * 所有的对象缓存到一个文件
         */
        static final int SINGLE_FOR_ALL = 1;

        /**
         * 每个对象缓存到不同的文件
         */
        static final int MULTI_OBJ_IN_MULTI_FILE = 2;

        /**
         * 仅把 key 缓存到不同的文件
         */
        static final int ONLY_KEY_IN_MULTI_FILE = 3;
    }

}
