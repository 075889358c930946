/*
 * Carries a splash request through the dispatcher and reports the outcome into the owning
 * SplashAdLoader. requestAd asks AdDispatcher for an AdLoadRequest, passing the loader's activity,
 * title, description and listener, and either starts it or reports an error. On success it stores
 * the ad with its duration and video fields in the loader, caches or uncaches the ad for the
 * space, may show it, then posts SplashLoadedTask. On failure it posts SplashFailedTask. Both
 * outcomes are acted on only while isActive holds, and finish is called first.
 */
package com.ak.torch.core.loader.view.splash;

import com.ak.base.app.AppContext;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.core.load.AdLoadRequest;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.core.load.response.AdResponse;

import java.io.IOException;

final class SplashRequestCallback extends InterstitialLoader<TorchNativeSplashAd> {
    final SplashAdLoader loader;

    SplashRequestCallback(SplashAdLoader adLoader, AdRequest adRequest) {
        super(adRequest);
        this.loader = adLoader;
    }

    @Override
    public final void onAdLoaded(AdResponse<TorchNativeSplashAd> response) {
        // Results that arrive after the loader is no longer active are dropped.
        if (isActive()) {
            finish();
            super.onAdLoaded(response);
            loader.splashAd = response.ad;

            if (loader.splashAd != null) {
                // For missing keys, optInt gives 0 and optString gives an empty string, which
                // getCountdownTime treats as unset.
                loader.countdownTime = loader.splashAd.getContent().optInt("duration");
                loader.videoUrl = loader.splashAd.getContent().optString("video");
            }

            // A linked ad is cached under the space id with the adapter's cache type, while an
            // unlinked result removes any cached ad for that space. IO errors are printed and do
            // not stop the flow.
            if (loader.isLinked()) {
                if (null != loader.splashAd.getINativeAdapter() && null != loader.splashAd.getINativeAdapter().getAdBean()) {
                    AdData2 bean = loader.splashAd.getINativeAdapter().getAdBean();
                    try {
                        AdCacheManager.cacheAd(loader.adSpace.getmAdSpaceId(), bean, loader.splashAd.getINativeAdapter().getCacheType());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    AdCacheManager.removeAd(loader.adSpace.getmAdSpaceId());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only an ad of response types 1 to 3 is shown; other cases still get the loaded task.
            if (loader.splashAd != null && (response.type == 1 || response.type == 2 || response.type == 3)) {
                loader.showAd(loader.splashAd);
            }

            // The loaded task is posted after any show attempt, even when nothing was shown.
            AppContext.post(new SplashLoadedTask(this));
        }
    }

    @Override
    public final void onAdFailed(int code, String msg) {
        // The superclass is told of the failure before the active check, unlike the success path.
        super.onAdFailed(code, msg);
        if (isActive()) {
            finish();
            AppContext.post(new SplashFailedTask(this, code));
        }
    }

    @Override
    protected final void requestAd(AdRequest adRequest) {
        AdLoadRequest request = (AdLoadRequest) AdDispatcher.getInstance()
                .invoke(102009, adRequest.setLayoutType(6), loader.activity, loader.title, loader.desc, this, loader.listener);
        if (request != null) {
            request.request();
        } else {
            // When the dispatcher returns no request, an error is reported with the request's
            // duration.
            reportError(adRequest.getDuration(), false, 1104002, "not support the ad type.");
        }
    }
}
