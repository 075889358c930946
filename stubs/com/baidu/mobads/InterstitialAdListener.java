/*
 * Stand-in (not part of the app) for the Baidu ad SDK's InterstitialAdListener: only what the baidu wrappers call.
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
