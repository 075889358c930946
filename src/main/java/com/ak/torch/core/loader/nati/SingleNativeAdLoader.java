/*
 * Loads native ads for one ad space. loadAds builds an AdRequest from the stored AdRules, the
 * space and the layout type, adds the platform ids that fit that layout type, and starts a
 * NativeLoadTask with it. Targeting given through the setters or the apply methods goes into the
 * AdRules and is read when loadAds runs. MultiNativeAdLoader creates one of these per space and
 * uses the apply methods, which return the concrete type for chaining.
 */
package com.ak.torch.core.loader.nati;

import android.content.Context;

import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.AdRules;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 单个广告加载器
 */

public final class SingleNativeAdLoader implements com.ak.torch.core.loader.nati.TorchNativeAdLoader {

    private TorchAdSpace adSpace;
    TorchAdLoaderListener<List<TorchNativeAd>> listener;
    Context context;
    /**
     * Holds the sequence, extras, keywords, tag ids and recommended app sent with each request.
     */
    private AdRules requestConfig = new AdRules();
    private int adType = 4;

    private InterstitialLoader loadTask;

    public SingleNativeAdLoader(Context context, TorchAdSpace adSpace, TorchAdLoaderListener<List<TorchNativeAd>> listener) {
        this.adSpace = adSpace;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void loadAds(int sequence) {
        // The sequence is stored in the rules, so it travels with the request.
        requestConfig.setSequence(sequence);
        AdRequest reqAd = new AdRequest(3).setRules(requestConfig)
                .setAdSpace(adSpace)
                .setLayoutType(adType);
        // 按布局类型选择支持的平台
        switch (adType) {
            // Layout types other than 4, 7, 8, 9 and 12 set no platform ids.
            case 4:
                reqAd.setPlatformIds(PlatformSupport.getDrawPlatforms());
                break;
            case 7:
                reqAd.setPlatformIds(PlatformSupport.getVideoPlatforms());
                break;
            case 8:
                reqAd.setPlatformIds(PlatformSupport.getEmbedPlatforms());
                break;
            case 9:
                reqAd.setPlatformIds(PlatformSupport.getInterstitialPlatforms());
                break;
            case 12:
                reqAd.setPlatformIds(PlatformSupport.getSplitPlatforms());
                break;
        }
        // The task receives this loader and the request; the field lets destroy drop the
        // reference.
        loadTask = new NativeLoadTask(this, reqAd);
        loadTask.start();
    }

    @Override
    public final void loadAds() {
        // -1 is stored as the sequence.
        loadAds(-1);
    }

    @Override
    public final void destroy() {
        // loadAds and the setters must come before this call, since requestConfig is cleared and
        // set to null here.
        adSpace = null;
        listener = null;
        requestConfig.clear();
        requestConfig = null;
        loadTask = null;
    }

    @Override
    public final TorchNativeAdLoader setExtras(HashMap extras) {
        // The interface setters delegate to the apply methods, which write into requestConfig.
        return applyExtras(extras);
    }

    @Override
    public final TorchNativeAdLoader setKeyWords(HashSet set) {
        return applyKeyWords(set);
    }

    @Override
    public final TorchNativeAdLoader setRecomApp(String name, String packageName) {
        return applyRecomApp(name, packageName);
    }

    @Override
    public final TorchNativeAdLoader setRecomTagIds(HashSet set) {
        return applyRecomTagIds(set);
    }

    public final SingleNativeAdLoader applyExtras(HashMap<String, String> extras) {
        requestConfig.setExtras(extras);
        return this;
    }

    public final SingleNativeAdLoader applyKeyWords(HashSet<String> set) {
        requestConfig.setKeyWords(set);
        return this;
    }

    public final SingleNativeAdLoader applyRecomTagIds(HashSet<String> set) {
        requestConfig.setRecomTagIds(set);
        return this;
    }

    public final SingleNativeAdLoader applyRecomApp(String name, String packageName) {
        requestConfig.setRecomAppName(name);
        requestConfig.setRecomAppPackage(packageName);
        return this;
    }

    public final void setAdType(int adType) {
        // Read only at the next loadAds.
        this.adType = adType;
    }

    @Override
    public final TorchNativeAdLoader updateSpace(TorchAdSpace[] spaceIds) {
        return null;
    }
}
