/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's FixedNativeAdData: only what the mobgi wrappers call.
 */
package com.mobgi.ads.api;

import android.graphics.Bitmap;
import android.view.View;

import com.mobgi.ads.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

import standin.sdk.StandInAds;

/** One picture ad the app draws itself; once bound it reports its show (on screen) and clicks. */
public class FixedNativeAdData {

    private final String mBlockId;

    FixedNativeAdData(String blockId) {
        mBlockId = blockId;
    }

    public String getTitle() {
        return "Ad " + mBlockId;
    }

    public String getDescription() {
        return "Stand-in feed ad of slot " + mBlockId;
    }

    public String getIconUrl() {
        return StandInAds.imageUrl("mobgi", mBlockId, "icon");
    }

    public String getImageUrl() {
        return StandInAds.imageUrl("mobgi", mBlockId, "image");
    }

    public List<String> getImageUrlList() {
        return Collections.singletonList(getImageUrl());
    }

    public Bitmap getAdLogo() {
        return StandInAds.logo();
    }

    public void bindAdToView(NativeAdContainer container, List<View> clickViews, List<View> creativeViews,
                             final MobgiFixedNativeAd.NativeAdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClick());
        }
        StandInAds.onShown(container, listener::onAdShow);
    }
}
