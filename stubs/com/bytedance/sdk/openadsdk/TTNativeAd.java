/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTNativeAd: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

/**
 * One picture ad the app draws itself. The registered container reports the show once it is on
 * screen; taps on the click and creative views report clicks.
 */
public class TTNativeAd {

    /** Opens a landing page: the stand-in has no download ads. */
    static final int INTERACTION_TYPE = 3;

    final AdSlot mSlot;
    private final TTImage mImage;
    private View mAdView;

    TTNativeAd(AdSlot slot) {
        mSlot = slot;
        mImage = new TTImage(StandInAds.imageUrl("tt", slot.mCodeId, "image"), slot.mImageWidth, slot.mImageHeight);
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(mImage);
    }

    public Bitmap getAdLogo() {
        return StandInAds.logo();
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** The stand-in downloads nothing. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** The stand-in downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        mAdView = container;
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        StandInAds.onShown(container, () -> listener.onAdShow(this));
    }

    public View getAdView() {
        return mAdView;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
