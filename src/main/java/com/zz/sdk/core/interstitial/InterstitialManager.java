/*
 * A lazily created singleton that holds the most recent InterstitialMainView and forwards show,
 * broadcast and destroy calls to it. The window form reuses an existing view, while the embedded
 * form always builds a new one bound to the given layout.
 */
package com.zz.sdk.core.interstitial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

public class InterstitialManager {

	private static volatile InterstitialManager sInstance = null;
	private InterstitialMainView mInterstitialMainView;

	private InterstitialManager() {
	}

	public static InterstitialManager getInstance() {
		if (sInstance == null) {
			// Locks on DspAdManager.class, and the volatile field lets the double check publish a
			// fully built instance.
			synchronized (DspAdManager.class) {
				if (sInstance == null) {
					sInstance = new InterstitialManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 插屏广告展示, Windows化
	 */
	public void showInterstitial(ZZAdEntity mZZAdEntity) {
		if (mInterstitialMainView == null) {
			mInterstitialMainView = new InterstitialMainView();
		}
		mInterstitialMainView.showAdView(mZZAdEntity);
	}

	/**
	 * 插屏切入某个窗口模式
	 */
	public void showInterstitial(ZZAdEntity zzAdEntity, RelativeLayout activityInertView) {
		// Replaces the held view, so later broadcast and destroy calls reach this embedded one.
		mInterstitialMainView = new InterstitialMainView(activityInertView);
		mInterstitialMainView.showAdView(zzAdEntity);
	}

	public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
		// Does nothing until some showInterstitial call has created a view.
		if (mInterstitialMainView != null) {
			mInterstitialMainView.onActionReceiver(receiver, intent);
		}
	}

	/**
	 * 广告Dsp销毁
	 */
	public void onDestory() {
		if(mInterstitialMainView != null){
			mInterstitialMainView.onDestory();
		}
	}

}
