/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTNativeExpressAd: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.sdk.StandInAds;

/**
 * One ad the SDK draws itself: render() answers with its view, which reports the show once it is
 * on screen and its taps as clicks, until destroy().
 */
public class TTNativeExpressAd {

    private final AdSlot mSlot;
    private final View mView;
    private ExpressAdInteractionListener mListener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mSlot = slot;
        mView = StandInAds.adView(context, "Ad " + slot.mCodeId);
        mView.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClicked(v, TTNativeAd.INTERACTION_TYPE);
        });
        StandInAds.onShown(mView, () -> {
            if (mListener != null) mListener.onAdShow(mView, TTNativeAd.INTERACTION_TYPE);
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /** The stand-in downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** One ad, so there is nothing to rotate. */
    public void setSlideIntervalTime(int millis) {
    }

    public int getInteractionType() {
        return TTNativeAd.INTERACTION_TYPE;
    }

    public void render() {
        StandInAds.post(() -> {
            if (mListener != null) mListener.onRenderSuccess(mView, mSlot.mExpressWidth, mSlot.mExpressHeight);
        });
    }

    public View getExpressAdView() {
        return mView;
    }

    public void destroy() {
        mListener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
