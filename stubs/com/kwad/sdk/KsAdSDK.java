/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's KsAdSDK: only what the ks wrappers call.
 */
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsRewardVideoAd;

import java.util.Collections;

import standin.sdk.StandInAds;

public final class KsAdSDK {

    /** Answers once on the main thread: an error for a slot id of 0, else one video ad. */
    private static final IAdRequestManager AD_MANAGER = (scene, listener) -> StandInAds.post(() -> {
        if (scene.posId == 0) {
            listener.onError(StandInAds.NO_SLOT, StandInAds.NO_SLOT_MSG);
        } else {
            listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd(scene.posId)));
        }
    });

    private KsAdSDK() {
    }

    public static void init(Context context, SdkConfig config) {
    }

    public static IAdRequestManager getAdManager() {
        return AD_MANAGER;
    }
}
