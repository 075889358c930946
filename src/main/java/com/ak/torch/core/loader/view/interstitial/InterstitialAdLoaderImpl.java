/*
 * Loads and shows interstitial ads for one ad space and reports results to a
 * TorchAdViewLoaderListener. loadAds starts a PreloadAdLoader. show displays and removes the first
 * entry in readyAds, or, when the list is empty, starts a ShowAdLoader built with the same request
 * fields. destroy clears every field, after which isReady returns false.
 */
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;

import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.InterstitialAd2;
import com.ak.torch.core.request.InterstitialLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏广告处理类
 */
public final class InterstitialAdLoaderImpl implements TorchRenderInterstitialAdLoader {

    Activity activity;
    TorchAdViewLoaderListener listener;
    private InterstitialLoader currentLoader;
    /**
     * Used first in, first out: show takes index 0 and then removes it.
     */
    List<InterstitialAd2> readyAds = new ArrayList<>();
    private TorchAdSpace adSpace;

    public InterstitialAdLoaderImpl(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.listener = listener;
    }

    @Override
    public void loadAds() {
        // Without an ad space, it reports failure with a fixed code and message instead of
        // building a request.
        if (adSpace == null) {
            listener.onAdLoadFailed(11000016, "\u8bf7\u6dfb\u52a0\u5e7f\u544a\u4f4dID");
            return;
        }
        currentLoader = new PreloadAdLoader(this, new AdRequest(3)
                .setAdSpace(adSpace)
                .setLayoutType(2)
                .setPlatformIds(PlatformSupport.getFeedPlatforms()));
        currentLoader.load();
    }

    @Override
    public void destroy() {
        activity = null;
        listener = null;
        currentLoader = null;
        readyAds.clear();
        readyAds = null;
        adSpace = null;
    }

    @Override
    public boolean isReady() {
        return readyAds != null && readyAds.size() > 0;
    }

    @Override
    public void show() {
        if (isReady()) {
            readyAds.get(0).show();
            readyAds.remove(0);
        } else {
            if (adSpace == null && listener != null) {
                listener.onAdLoadFailed(11000016, "\u8bf7\u6dfb\u52a0\u5e7f\u544a\u4f4dID");
                return;
            }
            currentLoader = new ShowAdLoader(this, new AdRequest(3)
                    .setAdSpace(adSpace)
                    .setLayoutType(2)
                    .setPlatformIds(PlatformSupport.getFeedPlatforms()));
            currentLoader.load();
        }

    }
}
