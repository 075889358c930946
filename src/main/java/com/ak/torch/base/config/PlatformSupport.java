/*
 * Holds, for each ad rendering form, a fixed list of platform ids and narrows it to the ids that
 * the aggregated SDK reports as supported. Each public getter runs filterPlatforms on its list the
 * first time it is called and stores the result in the matching cache field. Later calls return
 * that same ArrayList without filtering again or re-reading SdkPlatforms.supportedPlatforms. The
 * order of each returned list follows the source list, not the supported set.
 */
package com.ak.torch.base.config;

import android.os.Build;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.platform.SdkPlatforms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc: 渲染形式支持的广告平台
 */
public final class PlatformSupport {
	/**
	 * Source list for one rendering form; its order is kept in the filtered result. Arrays.asList
	 * makes it fixed-size, so filterPlatforms copies it before removing entries.
	 */
	private static List<Integer> splashPlatforms = Arrays.asList(
			1);

	private static List<Integer> feedPlatforms = Arrays.asList(
			1
			, 9
	);
	private static List<Integer> bannerPlatforms = Arrays.asList(
			1
			, 9
			, 2
	);

	private static List<Integer> interstitialPlatforms = Arrays.asList(
			1
			, 2
			, 3
			, 6
			, 7
			, 4
			, 9
	);
	private static List<Integer> rewardPlatforms = Arrays.asList(
			1
			, 2
			, 3
	);
	private static List<Integer> nativePlatforms = Arrays.asList(
			1
			, 2
			, 3
			, 6
			, 7
			, 4
			, 5
			, 9
			, 10
	);
	private static List<Integer> drawPlatforms = Arrays.asList(
			1
	);
	private static List<Integer> embedPlatforms = Arrays.asList(1);

	private static List<Integer> videoPlatforms = Arrays.asList(1);
	private static List<Integer> fullPlatforms = Arrays.asList(1);
	private static List<Integer> splitPlatforms = Arrays.asList(
			1);

	static {
		Arrays.asList(9, 1);
		Arrays.asList(10, 1, 2, 9, 3, 6);
	}

	private static List<Integer> fallbackPlatforms = Arrays.asList(
			1
			, 2
			, 3
	);

	/**
	 * Filled lazily and null until the matching getter first runs. The same list object is handed
	 * out on every call, so a caller that modifies it changes what every later caller sees.
	 */
	private static List<Integer> splashCache = null;
	private static List<Integer> feedCache = null;
	private static List<Integer> bannerCache = null;
	private static List<Integer> interstitialCache = null;
	private static List<Integer> rewardCache = null;
	private static List<Integer> nativeCache = null;
	private static List<Integer> drawCache = null;
	private static List<Integer> embedCache = null;
	private static List<Integer> videoCache = null;
	private static List<Integer> fullCache = null;
	private static List<Integer> splitCache = null;
	private static List<Integer> fallbackCache = null;

	/**
	 * Every getter below follows this pattern: filter once, then return the cached list.
	 */
	public static List<Integer> getSplashPlatforms() {
		if (splashCache == null) {
			splashCache = filterPlatforms(splashPlatforms);
		}
		return splashCache;
	}

	public static List<Integer> getFeedPlatforms() {
		if (feedCache == null) {
			feedCache = filterPlatforms(feedPlatforms);
		}
		return feedCache;
	}

	public static List<Integer> getBannerPlatforms() {
		if (bannerCache == null) {
			bannerCache = filterPlatforms(bannerPlatforms);
		}
		return bannerCache;
	}

	public static List<Integer> getInterstitialPlatforms() {
		if (interstitialCache == null) {
			interstitialCache = filterPlatforms(interstitialPlatforms);
		}
		return interstitialCache;
	}


	public static List<Integer> getRewardPlatforms() {
		if (rewardCache == null) {
			rewardCache = filterPlatforms(rewardPlatforms);
		}
		return rewardCache;
	}

	public static List<Integer> getNativePlatforms() {
		if (nativeCache == null) {
			nativeCache = filterPlatforms(nativePlatforms);
		}
		return nativeCache;
	}

	public static List<Integer> getDrawPlatforms() {
		if (drawCache == null) {
			drawCache = filterPlatforms(drawPlatforms);
		}
		return drawCache;
	}

	public static List<Integer> getEmbedPlatforms() {
		if (embedCache == null) {
			embedCache = filterPlatforms(embedPlatforms);
		}
		return embedCache;
	}

	public static List<Integer> getVideoPlatforms() {
		if (videoCache == null) {
			videoCache = filterPlatforms(videoPlatforms);
		}
		return videoCache;
	}

	public static List<Integer> getFullPlatforms() {
		if (fullCache == null) {
			fullCache = filterPlatforms(fullPlatforms);
		}
		return fullCache;
	}

	public static List<Integer> getSplitPlatforms() {
		if (splitCache == null) {
			splitCache = filterPlatforms(splitPlatforms);
		}
		return splitCache;
	}

	public static List<Integer> getFallbackPlatforms() {
		if (fallbackCache == null) {
			fallbackCache = filterPlatforms(fallbackPlatforms);
		}
		return fallbackCache;
	}

	/**
	 * Logs both lists, then returns a new list of the entries in platforms that also appear in the
	 * SDK's supported set. For example, [1, 9, 2] with supported {1, 2} gives [1, 2].
	 */
	private static List<Integer> filterPlatforms(List<Integer> platforms) {
		ErrorLogger.log("SDK聚合支持的平台：" + SdkPlatforms.supportedPlatforms.toString());
		ErrorLogger.log("当前渲染形式支持的广告平台：" + platforms.toString());
		List<Integer> list = new ArrayList<>();
		// The copy is required because retainAll on a fixed-size Arrays.asList list would throw
		// when it has to drop an entry; copying also leaves the source list unchanged.
		list.addAll(platforms);
		list.retainAll(SdkPlatforms.supportedPlatforms);
		// Ids 9 and 10 are dropped on devices below API 19 (KitKat), even when the SDK supports
		// them.
		if (list.contains(9) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Boxing to Integer selects remove(Object); an int argument would call remove(int) and
			// remove by index instead.
			list.remove(new Integer(9));
		}
		if (list.contains(10) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			list.remove(new Integer(10));
		}
		return list;
	}
}
