/*
 * Keeps one process-wide banner controller that owns at most one BannerMainView, creating it
 * lazily and forwarding show requests, broadcast events and teardown to it. The forwarding methods
 * do nothing until a showBanner call has created the view.
 */
package com.zz.sdk.core.banner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

public class BannerManager {

	private BannerMainView mBannerMainView;

	private BannerManager() {
	}

	/**
	 * Marked volatile so the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile BannerManager sInstance;

	public static BannerManager getInstance() {
		if (sInstance == null) {
			synchronized (BannerManager.class) {
				if (sInstance == null) {
					sInstance = new BannerManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Reuses any existing view, so a later call shows the new ad in the same BannerMainView.
	 */
	public void showBanner(ZZAdEntity adEntity) {
		if (mBannerMainView == null) {
			mBannerMainView = new BannerMainView();
		}
		mBannerMainView.showAdView(adEntity);
	}

	/**
	 * Builds a new view bound to parent on every call, dropping the reference to any previous
	 * view.
	 */
	public void showBanner(ZZAdEntity adEntity, RelativeLayout parent) {
		if (mBannerMainView != null) {
			mBannerMainView = null;
			mBannerMainView = new BannerMainView(parent);
		} else {
			mBannerMainView = new BannerMainView(parent);
		}
		mBannerMainView.showAdView(adEntity);
	}

	public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
		if (mBannerMainView != null) {
			mBannerMainView.onActionReceiver(receiver, intent);
		}
	}

	public void onDestory() {
		if (mBannerMainView != null) {
			mBannerMainView.onDestory();
		}
	}
}
