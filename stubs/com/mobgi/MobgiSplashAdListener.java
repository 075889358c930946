/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiSplashAdListener: only what the mobgi wrappers call.
 */
package com.mobgi;

public interface MobgiSplashAdListener {
    void onTick(long millisUntilFinished);

    void onAdsReady(String placementId);

    void onAdsPresent(String placementId);

    void onAdsClick(String placementId);

    void onAdsDismissed(String placementId, MobgiAds.FinishState finishState);

    void onAdsFailure(String placementId, MobgiAdsError error, String msg);
}
