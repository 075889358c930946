/*
 * Keeps process-wide SDK settings in mutable static fields. Two values are resolved lazily: a
 * device fingerprint that is persisted in SharedPreferences, and a content provider authority
 * looked up from the package.
 */
package com.ak.torch.base.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.DeviceFingerprint;
import com.velraria.base.utils.PackageUtils;
import com.ak.torch.base.listener.OnAdProxyUrlListener;

/**
 * desc: 配置
 */
public final class TorchConfig {
	public static int connectTimeout = 1500;
	public static int readTimeout = 1500;
	public static int loadTimeout = 5000;
	public static int renderTimeout = 5000;
	public static int closeDelay = 2000;
	public static String channel = "";
	public static String appKey = "";
	public static String providerAuthority = "";
	public static String[] allowedDomains;

	public static OnAdProxyUrlListener proxyUrlListener;

	private static String fingerPrint;


	public static String getFingerPrint() {
		// Resolves the fingerprint once per process, trying the in-memory value, then the stored
		// "finger_print" preference, then a freshly generated fingerprint. A generated value is
		// written back only when non-empty. A null or empty result becomes "", which is non-null,
		// so it is not retried until the process restarts.
		if (fingerPrint == null) {
			SharedPreferences sp = AppContext.getSharedPreferences("torch_sdk_config");
			fingerPrint = sp.getString("finger_print", "");
			if (TextUtils.isEmpty(fingerPrint)) {
				DeviceFingerprint.initFingerprint();
				fingerPrint = DeviceFingerprint.getFingerprint();
				if (!TextUtils.isEmpty(fingerPrint)) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("finger_print", fingerPrint);
					// commit writes synchronously, so the value is on disk before this returns.
					edit.commit();
				} else {
					fingerPrint = "";
				}
			}
		}
		return fingerPrint;
	}

	public static String getProviderAuthority() {
		// Unlike the fingerprint, an empty lookup result is not final; the next call looks it up
		// again.
		if (TextUtils.isEmpty(providerAuthority)) {
			providerAuthority = PackageUtils.getProviderAuthority("com.ak.torch.shell.provider" +
					".TorchProvider", ".torchadsdkprovider");
		}
		return providerAuthority;
	}

	public static boolean cacheEnabled = true;
	public static boolean preloadEnabled = false;
	public static boolean testAd = false;
	public static boolean debugMode = false;

	public static String getSdkVersion() {
		return "5.4";
	}
}
