/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTFeedAd: only what the tt wrappers call.
 */
package com.bytedance.sdk.openadsdk;

import standin.sdk.StandInAds;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(AdSlot slot) {
        super(slot);
    }

    public String getTitle() {
        return "Ad " + mSlot.mCodeId;
    }

    public String getDescription() {
        return "Stand-in feed ad of slot " + mSlot.mCodeId;
    }

    public TTImage getIcon() {
        return new TTImage(StandInAds.imageUrl("tt", mSlot.mCodeId, "icon"), 64, 64);
    }

    public String getSource() {
        return "stand-in";
    }
}
