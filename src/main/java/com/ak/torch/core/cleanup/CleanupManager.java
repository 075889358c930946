package com.ak.torch.core.cleanup;

import com.ak.torch.core.cache.AdCacheManager;

/**
 * Lets go of an ad whose app is installed.
 */
public final class CleanupManager {

    public static void cleanup(String key) {
        AdCacheManager.removeAd(key);
    }
}
