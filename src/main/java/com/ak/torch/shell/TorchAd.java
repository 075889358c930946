package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;

import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.loader.nati.MultiNativeAdLoader;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.core.loader.splash.NativeSplashLoader;
import com.ak.torch.core.loader.splash.TorchNativeSplashAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;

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
        TorchConfig.appKey = appId;
        TorchConfig.debugMode = debugMode;
        TorchConfig.testAd = testAd;
        Core.getInstance().init(context);
    }

    /**
     * A loader of native ads for the spaces; each loadAds answers the listener once, with the
     * ads of every space or with the last failure.
     */
    public static TorchNativeAdLoader getNativeAdLoader(Activity activity, TorchAdLoaderListener<List<TorchNativeAd>> listener,
                                                        TorchAdSpace... spaces) {
        return new MultiNativeAdLoader(activity, listener, spaces);
    }

    /**
     * A loader of one native splash ad for the space.
     */
    public static TorchNativeSplashAdLoader getNativeSplashAd(Activity activity, TorchAdSpace space,
                                                             TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        return new NativeSplashLoader(space, listener);
    }
}
