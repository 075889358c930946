/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's ExpressNativeAdData: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

import android.content.Context;
import android.view.View;

import standin.sdk.StandInAds;

/** One ad the SDK draws itself; its view reports the show once on screen and its taps, until destroy(). */
public class ExpressNativeAdData {

    private final View mView;
    private MobgiExpressNativeAd.NativeAdInteractionListener mListener;

    ExpressNativeAdData(Context context, String blockId) {
        mView = StandInAds.adView(context, "Ad " + blockId);
        mView.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClick();
        });
        StandInAds.onShown(mView, () -> {
            if (mListener != null) mListener.onAdShow();
        });
    }

    public View getExpressNativeAdView() {
        return mView;
    }

    /** The view is drawn when the ad is made: there is nothing left to render. */
    public void render() {
    }

    public void setNativeAdInteractionListener(MobgiExpressNativeAd.NativeAdInteractionListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }
}
