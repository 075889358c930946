/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTAdManager: only what the tt wrappers call.
 * Loads answer once on the main thread with one plain ad built from the request.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    private final TTAdConfig mConfig;

    TTAdManager(TTAdConfig config) {
        mConfig = config;
    }

    /** The stand-in needs no permission, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public String getSDKVersion() {
        return "stand-in (app " + mConfig.mAppId + ")";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
