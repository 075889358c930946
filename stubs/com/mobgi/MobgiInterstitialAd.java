/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiInterstitialAd: only what the mobgi wrappers call.
 */
package com.mobgi;

import android.app.Activity;
import android.text.TextUtils;

import standin.sdk.StandInAds;

/** Every slot is ready at once; the ad shows in a dialog over the activity until dismissed. */
public class MobgiInterstitialAd {

    public MobgiInterstitialAd(Activity activity) {
    }

    public boolean isReady(String blockId) {
        return !TextUtils.isEmpty(blockId);
    }

    public void show(Activity activity, String blockId, final AdInteractionListener listener) {
        if (TextUtils.isEmpty(blockId)) {
            StandInAds.post(() -> listener.onAdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            return;
        }
        StandInAds.showDialog(activity, "Interstitial ad " + blockId,
                listener::onAdDisplayed, listener::onAdClicked, listener::onAdDismissed);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdDisplayed();

        void onAdDismissed();

        void onAdError(int code, String msg);
    }
}
