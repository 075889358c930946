/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiExpressNativeAd: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

public class MobgiExpressNativeAd {

    private final Activity mActivity;

    private MobgiExpressNativeAd(Activity activity) {
        mActivity = activity;
    }

    public static MobgiExpressNativeAd create(Activity activity) {
        return new MobgiExpressNativeAd(activity);
    }

    public void load(final AdSlot slot, final NativeAdLoadListener listener) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(slot.getBlockId())) {
                listener.onAdError(new AdError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG));
            } else {
                listener.onAdLoaded(Collections.singletonList(new ExpressNativeAdData(mActivity, slot.getBlockId())));
            }
        });
    }

    public interface NativeAdLoadListener {
        void onAdError(AdError error);

        void onAdLoaded(List<ExpressNativeAdData> ads);
    }

    public interface NativeAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(AdError error);
    }
}
