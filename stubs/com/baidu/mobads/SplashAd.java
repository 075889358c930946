/*
 * Stand-in (not part of the app) for the Baidu ad SDK's SplashAd: only what the baidu wrappers call.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import standin.sdk.StandInAds;

/** Creating it loads the splash into the container; it shows three seconds, then is dismissed. */
public class SplashAd {

    static final long SHOW_MILLIS = 3000;

    /** The stand-in's splashes are pictures: there is no video to cache. */
    public static void setMaxVideoCacheCapacityMb(int megabytes) {
    }

    public SplashAd(final Activity activity, final ViewGroup container, final SplashAdListener listener,
                    final String adId, boolean canSkip) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(adId)) {
                listener.onAdFailed(StandInAds.NO_SLOT_MSG);
                return;
            }
            View view = StandInAds.adView(activity, "Splash ad " + adId);
            view.setOnClickListener(v -> listener.onAdClick());
            StandInAds.onShown(view, () -> StandInAds.postDelayed(listener::onAdDismissed, SHOW_MILLIS));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onAdPresent();
        });
    }
}
