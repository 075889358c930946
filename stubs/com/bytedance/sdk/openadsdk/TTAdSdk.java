/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTAdSdk: only what the tt wrappers call.
 * Loads answer once on the main thread with one plain ad built from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        sAdManager = new TTAdManager(config);
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
