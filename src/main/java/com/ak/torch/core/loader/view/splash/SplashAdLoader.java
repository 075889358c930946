/*
 * Requests one splash ad for an ad space and hands the result to one of two display paths fixed by
 * the constructor. Mode 1 (activity plus view listener) asks native platforms and shows the ad
 * through NativeSplashView over the activity. Mode 2 (splash listener, no activity) asks fallback
 * platforms and wraps the ad in a SplashAdContainer. loadAds creates a SplashRequestCallback,
 * which writes splashAd, countdownTime and videoUrl back into this loader's package fields and
 * calls showAd. Title, description, sound and countdown view are read when the ad is requested and
 * shown, so they should be set before loadAds.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;

/**
 * @Description:splash广告数据请求器
 */

public final class SplashAdLoader implements TorchRenderSplashAdLoader, SplashViewCallback {
    /**
     * SplashConfig.mode is static and is set by whichever constructor ran last; each loader
     * keeps its own mode.
     */
    TorchAdViewLoaderListener listener;
    Activity activity;
    TorchAdSplashLoaderListener splashListener;
    TorchAdSpace adSpace;
    private final int mode;

    TorchNativeSplashAd splashAd;//拿到该参数，可以获得视频地址/广告内容
    String title;
    String desc;
    private View countdownView;
    private View splashView;
    private boolean isSoundOpen = false;
    private WeakReference<Activity> activityRef;

    private InterstitialLoader adLoader;
    /**
     * Filled from the loaded ad's duration; 0 means unset, and getCountdownTime replaces it.
     */
    int countdownTime = 0;
    String videoUrl;

    SplashAdContainer adDisplay;

    /**
     * 有title subtitle
     */
    public SplashAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.adSpace = adSpace;
        SplashConfig.mode = 1;
        this.mode = 1;
    }

    public SplashAdLoader(TorchAdSpace adSpace, TorchAdSplashLoaderListener listener) {
        this.splashListener = listener;
        this.adSpace = adSpace;
        SplashConfig.mode = 2;
        this.mode = 2;
    }

    @Override
    public final void loadAds() {
        // Every request uses type 7 and layout type 6; only the platform list depends on mode, and
        // the two constructors only produce modes 1 and 2.
        AdRequest adRequest = new AdRequest(7).setAdSpace(adSpace).setLayoutType(6);
        if (mode == 1) {
            adRequest.setPlatformIds(PlatformSupport.getNativePlatforms());
        }
        if (mode == 2) {
            adRequest.setPlatformIds(PlatformSupport.getFallbackPlatforms());
        }
        // The callback holds this loader and writes its results straight into the loader's fields.
        adLoader = new SplashRequestCallback(this, adRequest);
        adLoader.load();
    }

    @Override
    public final void destroy() {
        // After destroy, splashAd is null, so isLinked returns false and getSplashView returns
        // null.
        listener = null;
        splashListener = null;
        adSpace = null;
        activity = null;
        adLoader = null;
        splashAd = null;
    }

    @Override
    public final TorchRenderSplashAdLoader setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public final TorchRenderSplashAdLoader setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    @Override
    public final TorchRenderSplashAdLoader setSound(boolean isSoundOpen) {
        this.isSoundOpen = isSoundOpen;
        return this;
    }

    @Override
    public final boolean isLinked() {
        return null != splashAd && splashAd.isLinked();
    }

    @Override
    public final int getCountdownTime() {
        // Falls back to 5 when no duration was loaded or the ad has no video URL. For example,
        // duration 8 with no video gives 5, and duration 8 with a video URL gives 8.
        if (countdownTime == 0 || TextUtils.isEmpty(videoUrl)) {
            countdownTime = 5;
        }
        return countdownTime;
    }

    @Override
    public final void setSelfRenderCountdownView(View view) {
        this.countdownView = view;
    }

    @Override
    public final View getSplashView() {
        // The stored view is exposed only while the ad is linked; otherwise callers get null even
        // when setSplashView stored one.
        return isLinked() ? splashView : null;
    }

    @Override
    public final void setSplashView(View view) {
        splashView = view;
    }

    public final void showAd(TorchNativeSplashAd ad) {
        // In mode 1 the NativeSplashView is not kept here, because it sets itself up through its
        // posted show task. In mode 2 the container constructor depends on whether the ad has
        // video, and only the video variant receives the sound flag.
        switch (mode) {
            case 1:
                // The weak reference is rebuilt on each show from the activity field, which
                // destroy sets to null.
                activityRef = new WeakReference<>(activity);
                new NativeSplashView(activityRef, ad, title, desc, countdownView, listener, isSoundOpen, this);
                break;
            case 2:
                if (splashAd.hasVideo()) {
                    ErrorLogger.debug("这是一条视频广告");
                    adDisplay = new SplashAdContainer(AppContext.getContext(), splashAd, splashListener, isSoundOpen);
                } else {
                    adDisplay = new SplashAdContainer(AppContext.getContext(), splashAd, splashListener);
                }
                break;
        }
    }
}
