/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTSplashAd: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.sdk.StandInAds;

/** The splash shows for three seconds from the moment it is on screen, then times over. */
public class TTSplashAd {

    static final long SHOW_MILLIS = 3000;

    private final View mView;
    private AdInteractionListener mListener;

    TTSplashAd(Context context, AdSlot slot) {
        mView = StandInAds.adView(context, "Splash ad " + slot.mCodeId);
        mView.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE);
        });
        StandInAds.onShown(mView, () -> {
            if (mListener != null) mListener.onAdShow(mView, TTNativeAd.INTERACTION_TYPE);
            StandInAds.postDelayed(() -> {
                if (mListener != null) mListener.onAdTimeOver();
            }, SHOW_MILLIS);
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
