package com.ak.torch.core.launcher;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.helper.AppHelper;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.core.arrival.ArrivalCounter;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.download.DownloadDispatcher;
import com.velraria.base.utils.PackageUtils;

import org.json.JSONObject;

/**
 * Opens what a clicked ad leads to outside the client (a deep link, an app, a page in the browser)
 * and starts its app's download.
 */
public final class AdStatsRecorder {

    /**
     * Opens the ad's deep link in the app that takes it; false when none does.
     *
     * @param version the version of the ad's app
     * @param from    where the click came from (1 the ad itself)
     * @param inApp   whether the link opens from the client's landing page
     */
    public static boolean openDeepLink(String key, String deepLink, String version, int from, boolean inApp) {
        if (!AppHelper.canOpenDeepLink(deepLink)) {
            return false;
        }
        try {
            PackageUtils.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
            ErrorLogger.log("deep link of " + key + " (" + version + ", " + from + ", " + inApp + ") opened");
            return true;
        } catch (Throwable t) {
            ErrorLogger.log(t);
            return false;
        }
    }

    /**
     * Starts the ad's installed app.
     */
    public static boolean openApp(AdData2 ad, String version) {
        ErrorLogger.log("open " + ad.getAdInfo().getApkInfo().packageName + " " + version);
        return PackageUtils.launchApp(ad.getAdInfo().getApkInfo().packageName);
    }

    /**
     * Reports the ad's app opened (61), once per ad.
     */
    public static void reportOpened(AdData2 ad) {
        String key = ad.getAdInfo().getKey();
        if (ArrivalCounter.shouldReport(key)) {
            new ReportBuilder(ad.getAdInfo(), 61, 0, 0).track();
            ad.getAdInfo().markArrived();
            ArrivalCounter.record(key);
        }
    }

    /**
     * Opens the link of the ad of this key in the browser.
     */
    public static void openLandingPage(String key) {
        AdData2 ad = AdCacheManager.getAd(key);
        if (ad == null || TextUtils.isEmpty(ad.getAdInfo().getApkInfo().url)) {
            return;
        }
        try {
            PackageUtils.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getAdInfo().getApkInfo().url)));
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    /**
     * Starts the download of the app of the ad whose action this is (its "key").
     */
    public static void startDownload(JSONObject apkInfo) {
        record(apkInfo.optString("key"));
    }

    /**
     * Starts the download of the app of the ad of this key.
     */
    public static void record(String key) {
        DownloadDispatcher.dispatch(21, null, key);
    }

    /**
     * Opens the app just installed from the ad; false when it cannot be started.
     */
    public static boolean checkInstall(AdData2 ad, String packageName) {
        ErrorLogger.log("installed " + packageName + " of " + ad.getAdInfo().getKey());
        return PackageUtils.launchApp(packageName);
    }
}
