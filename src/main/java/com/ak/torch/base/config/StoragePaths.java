package com.ak.torch.base.config;

import com.ak.base.app.AppContext;

import java.io.File;

/**
 * The torch client's folders, under the app's private files folder. Each path ends with a
 * separator.
 */
public final class StoragePaths {

	private static String getRoot() {
		return AppContext.getContext().getFilesDir().getPath() + File.separator + "torch" + File.separator;
	}

	/**
	 * The client's key-value stores.
	 */
	public static String getPrefsDir() {
		return getRoot() + "prefs" + File.separator;
	}

	/**
	 * Stamp and lock files shared by the app's processes.
	 */
	public static String getProcessDir() {
		return getRoot() + "process" + File.separator;
	}

	/**
	 * Ad images and videos fetched ahead of showing.
	 */
	public static String getCacheDir() {
		return getRoot() + "cache" + File.separator;
	}

	/**
	 * Files fetched for ads, such as splash videos.
	 */
	public static String getDownloadDir() {
		return getRoot() + "download" + File.separator;
	}

	/**
	 * The waiting list of downloads held back until Wi-Fi.
	 */
	public static String getWaitingListPath() {
		return getRoot() + "waiting" + File.separator;
	}

	/**
	 * The offline ads of one ad space, in one folder per day.
	 */
	public static String getAdSpaceDir(String adSpaceId) {
		return getRoot() + "offline" + File.separator + adSpaceId + File.separator;
	}
}
