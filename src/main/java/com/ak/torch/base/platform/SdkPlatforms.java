package com.ak.torch.base.platform;

import com.ak.base.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad platforms this build can serve: a platform counts when its module class is present.
 */
public final class SdkPlatforms {

    /**
     * Platform 1 is the client's own ad source, served by the plak module.
     */
    private static final int[] PLATFORM_IDS = {1};
    public static final String[] MODULE_CLASSES = {"com.ak.torch.plak.AKApiModule"};

    public static List<Integer> supportedPlatforms = Collections.emptyList();

    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Prints each platform whose module is missing from the build.
     */
    public static void verify() {
        for (int i = 0; i < PLATFORM_IDS.length; i++) {
            if (!isPresent(MODULE_CLASSES[i])) {
                ErrorLogger.print("platform " + PLATFORM_IDS[i] + " has no module " + MODULE_CLASSES[i]);
            }
        }
    }

    public static void load() {
        List<Integer> platforms = new ArrayList<>();
        for (int i = 0; i < PLATFORM_IDS.length; i++) {
            if (isPresent(MODULE_CLASSES[i])) {
                platforms.add(PLATFORM_IDS[i]);
            }
        }
        supportedPlatforms = platforms;
    }
}
