package com.ak.torch.videoplayer;

import com.ak.torch.base.adapter.INativeAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded video ads by key, for the player to find.
 */
public final class VideoAdRegistry {

    private static final Map<String, INativeAdapter> ads = new ConcurrentHashMap<>();

    public static void register(String key, INativeAdapter adapter) {
        ads.put(key, adapter);
    }

    public static INativeAdapter get(String key) {
        return key == null ? null : ads.get(key);
    }
}
