/*
 * Serves as the process-wide entry point for splash ads: it owns one SplashMainView and forwards
 * show, broadcast and destroy calls to it. The one-argument showSplash reuses the existing view.
 * The two-argument form always builds a new view bound to the given host layout.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;

public class SplashManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance. The
     * lock is taken on DspAdManager.class.
     */
    private static volatile SplashManager sInstance = null;

    private SplashMainView mSplashMainView;

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        if (sInstance == null) {
            synchronized (DspAdManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 插屏开屏样式广告
     */
    public void showSplash(ZZAdEntity zzAdEntity) {
        if (mSplashMainView == null) {
            mSplashMainView = new SplashMainView();
        }
        mSplashMainView.showAdView(zzAdEntity);
    }

    /**
     * 全屏开屏样式广告
     * @param activityInertView 承载开屏广告的根布局
     */
    public void showSplash(ZZAdEntity zzAdEntity, RelativeLayout activityInertView) {
        // Both branches build a new view for the given host layout, and the previous one is only
        // dereferenced here.
        if (mSplashMainView != null) {
            mSplashMainView = null;
            mSplashMainView = new SplashMainView(activityInertView);
        } else {
            mSplashMainView = new SplashMainView(activityInertView);
        }
        mSplashMainView.showAdView(zzAdEntity);
    }

    /**
     * These calls are ignored until a showSplash call has created the main view.
     */
    public void onActionReceiver(BroadcastReceiver broadcast, Intent intent) {
        if (mSplashMainView != null) {
            mSplashMainView.onActionReceiver(broadcast, intent);
        }
    }

    public void onDestory() {
        if (mSplashMainView != null) {
            mSplashMainView.onDestory();
        }
    }
}
