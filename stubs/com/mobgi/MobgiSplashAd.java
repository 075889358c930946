/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiSplashAd: only what the mobgi wrappers call.
 */
package com.mobgi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import standin.sdk.StandInAds;

/** Creating it loads the splash into the container; it shows three seconds, then is dismissed. */
public class MobgiSplashAd {

    static final long SHOW_MILLIS = 3000;

    public MobgiSplashAd(final Activity activity, final ViewGroup container, final String blockId,
                         final MobgiSplashAdListener listener) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(blockId)) {
                listener.onAdsFailure(blockId, MobgiAdsError.NO_SLOT, StandInAds.NO_SLOT_MSG);
                return;
            }
            View view = StandInAds.adView(activity, "Splash ad " + blockId);
            view.setOnClickListener(v -> listener.onAdsClick(blockId));
            StandInAds.onShown(view, () -> {
                listener.onAdsPresent(blockId);
                StandInAds.postDelayed(() -> listener.onAdsDismissed(blockId, MobgiAds.FinishState.COMPLETED),
                        SHOW_MILLIS);
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onAdsReady(blockId);
            listener.onTick(SHOW_MILLIS);
        });
    }
}
