package com.ak.torch.core.arrival;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts an ad's arrival (the user reaching what it opened: a deep link, or the app it installed)
 * once per ad key.
 */
public final class ArrivalCounter {

    private static final Set<String> arrived = Collections.synchronizedSet(new HashSet<String>());

    /**
     * True while the ad's arrival has not been counted.
     */
    public static boolean shouldReport(String key) {
        return !arrived.contains(key);
    }

    public static void record(String key) {
        arrived.add(key);
    }
}
