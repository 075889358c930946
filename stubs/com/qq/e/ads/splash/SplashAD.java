/*
 * Stand-in (not part of the app) for the GDT ad SDK's SplashAD: only what the gdt wrappers call.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.sdk.StandInAds;

/** Creating it loads the splash into the container; it shows three seconds, then is dismissed. */
public class SplashAD {

    static final long SHOW_MILLIS = 3000;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
                return;
            }
            View view = StandInAds.adView(activity, "Splash ad " + posId);
            view.setOnClickListener(v -> listener.onADClicked());
            StandInAds.onShown(view, () -> {
                listener.onADExposure();
                StandInAds.postDelayed(listener::onADDismissed, SHOW_MILLIS);
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADPresent();
            listener.onADTick(SHOW_MILLIS);
        });
    }
}
