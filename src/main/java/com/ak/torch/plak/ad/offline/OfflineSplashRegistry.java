package com.ak.torch.plak.ad.offline;

import com.ak.torch.plak.offline.OfflineSplashManager;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.Map;

/**
 * One offline splash manager per ad space, made on its first lookup.
 */
public final class OfflineSplashRegistry {

    private static final OfflineSplashRegistry instance = new OfflineSplashRegistry();

    private final Map<String, OfflineSplashManager> managers = new HashMap<>();

    public static OfflineSplashRegistry getInstance() {
        return instance;
    }

    private OfflineSplashRegistry() {
    }

    public final synchronized OfflineSplashManager getManager(String adSpaceId) {
        OfflineSplashManager manager = managers.get(adSpaceId);
        if (manager == null) {
            manager = new OfflineSplashManager(new TorchAdSpace(adSpaceId));
            managers.put(adSpaceId, manager);
        }
        return manager;
    }
}
