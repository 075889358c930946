package com.ak.torch.core.config;

import com.ak.torch.core.task.config.CloudSwitchCache;

/**
 * Loads the client's remote switches at start.
 */
public final class ConfigLoader {

    public static void start() {
        CloudSwitchCache.load();
    }
}
