/*
 * Stand-in (not part of the app) for the Baidu ad SDK's SplashAdListener: only what the baidu wrappers call.
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
