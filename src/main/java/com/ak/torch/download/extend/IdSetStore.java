package com.ak.torch.download.extend;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids the host knows a download by (the ApkListener's ids), kept by the ad's key.
 */
public final class IdSetStore {

    private final Map<String, Set<String>> idMap = new ConcurrentHashMap<>();

    public final void addMapping(String key, String id) {
        Set<String> ids = idMap.get(key);
        if (ids == null) {
            ids = Collections.synchronizedSet(new HashSet<String>());
            idMap.put(key, ids);
        }
        ids.add(id);
    }

    /**
     * A copy of the key's ids; empty for an unknown key.
     */
    public final Set<String> getIds(String key) {
        Set<String> ids = idMap.get(key);
        return ids == null ? new HashSet<String>() : new HashSet<>(ids);
    }

    public final void remove(String key) {
        idMap.remove(key);
    }

    public final Map<String, Set<String>> getIdMap() {
        return idMap;
    }
}
