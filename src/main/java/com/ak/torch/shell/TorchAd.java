package com.ak.torch.shell;

import android.content.Context;

import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.core.Core;

/**
 * The torch client's public face.
 */
public final class TorchAd {

    /**
     * Starts the client.
     *
     * @param appId     the app's key with the ad source
     * @param debugMode prints the client's log and checks the host's setup
     * @param testAd    asks the ad source for test ads
     */
    public static void initSdk(Context context, String appId, boolean debugMode, boolean testAd) {
        TorchConfig.appNote = appId;
        TorchConfig.debugMode = debugMode;
        TorchConfig.logEnabled = testAd;
        Core.getInstance().init(context);
    }
}
