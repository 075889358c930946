/*
 * Stand-in (not part of the app) for the Baidu ad SDK's NativeResponse: only what the baidu wrappers call.
 */
package com.baidu.mobad.feeds;

import android.view.View;

import standin.sdk.StandInAds;

/** One picture ad the app draws itself. The SDK has no listener for its shows and clicks. */
public class NativeResponse {

    private final String mAdId;

    NativeResponse(String adId) {
        mAdId = adId;
    }

    public String getTitle() {
        return "Ad " + mAdId;
    }

    public String getDesc() {
        return "Stand-in feed ad of slot " + mAdId;
    }

    public String getIconUrl() {
        return StandInAds.imageUrl("baidu", mAdId, "icon");
    }

    public String getImageUrl() {
        return StandInAds.imageUrl("baidu", mAdId, "image");
    }

    public String getBaiduLogoUrl() {
        return StandInAds.imageUrl("baidu", mAdId, "logo");
    }

    public String getAdLogoUrl() {
        return StandInAds.imageUrl("baidu", mAdId, "mark");
    }

    public int getMainPicWidth() {
        return 640;
    }

    public int getMainPicHeight() {
        return 360;
    }

    /** There is no landing page to open. */
    public void handleClick(View view) {
    }

    /** There is no server to record the impression on. */
    public void recordImpression(View view) {
    }
}
