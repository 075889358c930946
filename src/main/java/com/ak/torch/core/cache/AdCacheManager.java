package com.ak.torch.core.cache;

import com.ak.torch.base.model.AdData2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded ads kept by key while they may still be shown or clicked.
 */
public final class AdCacheManager {

    private static final Map<String, AdData2> ads = new ConcurrentHashMap<>();

    public static void cacheAd(AdData2 ad) {
        ads.put(ad.getAdInfo().getKey(), ad);
    }

    public static AdData2 getAd(String key) {
        return ads.get(key);
    }

    public static void removeAd(String key) {
        ads.remove(key);
    }
}
