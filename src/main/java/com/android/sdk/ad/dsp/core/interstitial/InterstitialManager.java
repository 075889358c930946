/*
 * Keeps one lazily created InterstitialMainView and routes show, broadcast and destroy calls to
 * it. showInterstitial without a layout reuses the kept view, while the layout overload always
 * builds a new one bound to that layout. The forwarding methods do nothing until a view exists.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;

public class InterstitialManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance; the
     * lock is held on DspAdManager.class.
     */
    private static volatile InterstitialManager sInstance;
    private InterstitialMainView mInterstitialMainView;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (null == sInstance) {
            synchronized (DspAdManager.class) {
                if (null == sInstance) {
                    sInstance = new InterstitialManager();
                }
            }
        }
        return sInstance;
    }

    public void showInterstitial(ZZAdEntity entity) {
        if (mInterstitialMainView == null) {
            mInterstitialMainView = new InterstitialMainView();
        }
        mInterstitialMainView.showAdView(entity);
    }

    public void showInterstitial(ZZAdEntity entity, RelativeLayout activityInertView) {
        mInterstitialMainView = new InterstitialMainView(activityInertView);
        mInterstitialMainView.showAdView(entity);
    }

    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        if (null != mInterstitialMainView) {
            mInterstitialMainView.onActionReceiver(receiver, intent);
        }
    }

    public void onDestory() {
        if (null != mInterstitialMainView) {
            mInterstitialMainView.onDestory();
        }
    }
}
