/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's IAdRequestManager: only what the ks wrappers call.
 */
package com.kwad.sdk.export.i;

import android.support.annotation.Nullable;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.List;

public interface IAdRequestManager {

    void loadRewardVideoAd(AdScene scene, RewardVideoAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> ads);
    }
}
