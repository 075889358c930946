/*
 * Reports a preload success by casting the response's result to InterstitialAd2 and passing its ad
 * view to the listener. A result of any other type throws ClassCastException, and a cleared
 * listener gets nothing.
 */
package com.ak.torch.core.loader.view.interstitial;

import com.ak.torch.core.ad.InterstitialAd2;
import com.ak.torch.core.request.response.AdResponse;

import java.util.concurrent.Callable;

final class LoadSuccessCallable implements Callable {

    private PreloadAdLoader owner;
    private AdResponse ad;

    LoadSuccessCallable(PreloadAdLoader owner, AdResponse ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public Object call() {
        if (owner.loader.listener != null) {
            owner.loader.listener.onAdLoadSuccess(((InterstitialAd2) ad.result).getAdView());
        }
        return null;
    }
}
