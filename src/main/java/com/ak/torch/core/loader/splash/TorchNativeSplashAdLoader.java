package com.ak.torch.core.loader.splash;

/**
 * Loads one native splash ad, within a time limit.
 */
public interface TorchNativeSplashAdLoader {

    void loadAds();

    void destroy();

    /**
     * @param type 1 asks the full platform list, any other value the reward platform list
     */
    TorchNativeSplashAdLoader setLoadType(int type);

    /**
     * @param waitTime the longest wait for the ad, in milliseconds
     */
    TorchNativeSplashAdLoader setMaxWaitTime(long waitTime);
}
