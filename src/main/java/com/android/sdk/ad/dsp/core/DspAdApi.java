/*
 * Static entry points for the ad SDK; each one with a body forwards to the DspAdManager singleton.
 * Results of showing an ad come back through ICallback, whose extras may carry a message under
 * BUNDLE_KEY_MESSAGE.
 */
package com.android.sdk.ad.dsp.core;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * 聚合广告Api.
 */
public class DspAdApi {

	public static void init(Context context) {
		DspAdManager.getInstance().init(context);
	}
	
	public static void showAd(int groupType, long realtimeInterval, ICallback callback) {
	    
	}

	/**
	 * @param layout
	 *            展示广告的容器
	 * @param callback
	 *            展示广告的状态回调
	 */
	public static void showAd(RelativeLayout layout, int groupType, long groupId, final int dspType, ICallback callback) {
		DspAdManager.getInstance().showAd(layout, groupType, groupId, dspType, callback);
	}

	public static void onOpen(String pkg) {
		DspAdManager.getInstance().openApp(pkg);
	}

	public static void onPolling() {
		DspAdManager.getInstance().onPolling();
	}

	public static void onDestory() {
		DspAdManager.getInstance().onDestory();
	}

	/**
	 * 广告投放结果回调接口
	 */
	public interface ICallback {
		/**
		 * Bundle key for a message in the callback extras.
		 */
		public static final String BUNDLE_KEY_MESSAGE = "msg";

		public void onSuccess(String mode, Bundle extras);

		public void onFail(String msg, Bundle extras);

	}
}
