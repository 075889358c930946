/*
 * Routes download commands chosen by the integer in args[0]: 100 sets or clears the APK listener,
 * 101 returns it, and 21, 22 and 23 start, pause and cancel the download of a cached ad. Those
 * three commands look the ad up by cache key in AdCacheManager and act only when its action type
 * is 1 and its APK URL is non-empty. Every command except 101 returns null. A null or empty array
 * and unknown codes also return null.
 */
package com.ak.torch.download;

import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.download.extend.ApkDownloadManager;

/**
 * 下载调度类
 */
public final class DownloadDispatcher {
    public static Object dispatch(Object... args) {
        if (args != null && args.length > 0) {
            // args[0] must be an Integer: the cast unboxes it, so another type or a null throws.
            int invokeType = (int) args[0];
            switch (invokeType) {
                case 100:
                    // A missing or null second argument clears the listener.
                    if (args.length == 1 || args[1] == null) {
                        setApkListener(null);
                    } else {
                        setApkListener((ApkListener) args[1]);
                    }
                    break;
                case 21:
                    // Start reads its cache key from args[2], whereas pause and cancel read theirs
                    // from args[1].
                    String forStartCacheKey = (String) args[2];
                    ErrorLogger.log("startDownload: key" + forStartCacheKey);
                    AdData2 adData = AdCacheManager.getAd(forStartCacheKey);
                    if (adData != null && adData.getAdInfo().getActionType() == 1) {
                        if (!TextUtils.isEmpty(adData.getAdInfo().getApkInfo().url)) {
                            ApkDownloadManager.getInstance().handleTaskAction(forStartCacheKey, adData.getAdInfo().getApkInfo().url, 1);
                        }
                    }
                    break;
                case 22:
                    String pauseCacheKey = (String) args[1];
                    ErrorLogger.log("pauseDownload: key" + pauseCacheKey);
                    AdData2 adData2 = AdCacheManager.getAd(pauseCacheKey);
                    // Pause removes the task through pauseTask, unlike cancel, which uses
                    // cancelTask.
                    if (adData2 != null && adData2.getAdInfo().getActionType() == 1 && !TextUtils.isEmpty(adData2.getAdInfo().getApkInfo().url)) {
                        ApkDownloadManager.getInstance().pauseTask(adData2);
                    }
                    break;
                case 101:
                    // Returns the listener currently held by the download manager.
                    return ApkDownloadManager.getInstance().getApkListener();
                case 23:
                    String cancelCacheKey = (String) args[1];
                    ErrorLogger.log("cancelDownload: key" + cancelCacheKey);
                    AdData2 adData3 = AdCacheManager.getAd(cancelCacheKey);
                    if (adData3 != null && adData3.getAdInfo().getActionType() == 1 && !TextUtils.isEmpty(adData3.getAdInfo().getApkInfo().url)) {
                        ApkDownloadManager.getInstance().cancelTask(adData3);
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * 设置监听
     */
    private static void setApkListener(ApkListener apkListener) {
        // Logs the call, then hands the listener, null included, to the download manager
        // singleton.
        ErrorLogger.log("setAPKListener");
        if (apkListener != null) {
            ApkDownloadManager.getInstance().setApkListener(apkListener);
        } else {
            ApkDownloadManager.getInstance().setApkListener(null);
        }
    }
}
