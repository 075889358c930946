/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiFixedNativeAd: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

public class MobgiFixedNativeAd {

    private MobgiFixedNativeAd() {
    }

    public static MobgiFixedNativeAd create(Activity activity) {
        return new MobgiFixedNativeAd();
    }

    public void load(final AdSlot slot, final NativeAdLoadListener listener) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(slot.getBlockId())) {
                listener.onAdError(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            } else {
                listener.onAdLoaded(Collections.singletonList(new FixedNativeAdData(slot.getBlockId())));
            }
        });
    }

    public interface NativeAdLoadListener {
        void onAdLoaded(List<FixedNativeAdData> ads);

        void onAdError(AdError error);
    }

    public interface NativeAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdError(AdError error);
    }
}
