package com.lorsatix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.sdk.ad.SDKAdManager;
import com.android.sdk.ad.dsp.core.common.Constants;

/**
 * 启动页: starts the ad SDK, shows the splash ad in its own container and, once the ad closes or
 * fails, opens the news screen and finishes.
 */
public class SplashScreenActivity extends Activity {

	/** 广告关闭广播: the close broadcast the DSP ad views send; the news screen refreshes on it. */
	public static final String INTER_VIEW_CLOSE_ACTION = Constants.CLOSE_DSP_AD_ACTION;

	/** A DSP splash tells its close only by that broadcast. */
	private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			openNews();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout adContainer = new FrameLayout(this);
		setContentView(adContainer);
		registerReceiver(mCloseReceiver, new IntentFilter(INTER_VIEW_CLOSE_ACTION));

		SDKAdManager.init(getApplicationContext());
		SDKAdManager.showSplashAd(this, adContainer, new SDKAdManager.AdCallback() {
			@Override
			public void onLoadSucc(String adInfo) {
			}

			@Override
			public void onLoadFail(int code, String msg) {
				openNews();
			}

			@Override
			public void onShowSucc(View adView) {
			}

			@Override
			public void onShowFail(int code, String msg) {
				openNews();
			}

			@Override
			public void onClick(View adView) {
			}

			@Override
			public void onClose() {
				openNews();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mCloseReceiver);
		super.onDestroy();
	}

	/** Opens the news screen once, whichever of close and failure comes first. */
	private void openNews() {
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, NewsActivity.class));
		finish();
	}
}
