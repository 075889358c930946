/*
 * Prepares a reward ad's video in local storage. Construction submits a CacheCleanTask, and
 * cacheVideo submits a VideoDownloadTask whose callback fills cachedVideo and sets cacheReady once
 * the file passes its MD5 check. Success and failure reach the RwdVdViewListener; failures are
 * also tracked through ReportBuilder.
 */
package com.ak.torch.core.loader.view.reward;

import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.Clock;
import com.ak.common.executor.ListenerHub;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.model.AdMaterial;
import com.ak.torch.core.ad.AdWrapper;
import com.ak.torch.core.report.ReportBuilder;

import java.io.File;

public final class RewardVideoLoader {
    /**
     * Both flags are volatile, so values written by the download callback are visible to other
     * threads calling isCacheReady.
     */
    volatile AdMaterial cachedVideo;
    CachePaths cachePaths;
    volatile boolean cacheReady = false;
    AdWrapper adWrapper;
    RwdVdViewListener listener;

    public RewardVideoLoader(AdWrapper adWrapper, RwdVdViewListener listener) {
        this.listener = listener;
        this.adWrapper = adWrapper;
        cachePaths = new CachePaths();
        ListenerHub.submit(new CacheCleanTask(this, "rwd_vd_clean"));
    }

    public final void cacheVideo(AdMaterial data, boolean isOnlyWifi) {
        ErrorLogger.log("激励视频素材正在保存到本地");
        ListenerHub.submit(new VideoDownloadTask(this, "rwd_vd_clean", data, isOnlyWifi));
    }

    public final boolean isCacheReady() {
        return cacheReady;
    }

    // 回调预加载失败并上报错误
    final void notifyLoadFailed(String adKey, int errorCode, String msg) {
        if (listener != null) {
            listener.onAdLoadFailed(adKey, errorCode, msg);
        }
        ErrorLogger.log("激励视频预加载过程失败：" + msg);

        // Tracking needs the whole chain from adWrapper through adSource to the native adapter; if
        // any link is null only the callback and the log run.
        if (adWrapper != null &&
                adWrapper.adSource != null && adWrapper.adSource.getINativeAdapter() != null) {
            new ReportBuilder(adWrapper.adSource.getINativeAdapter().getTkBean(), 1, 0, 0)
                    .setErrorInfo(errorCode, msg).track();
        }
    }

    /**
     * Each directory is resolved on first use and then cached, so a loader alive across midnight
     * keeps using the first day's folder; the full path is base directory, eight-digit day and a
     * separator.
     */
    final class CachePaths {
        private String baseDir, dateDir;

        final String getFullPath() {
            return getBaseDir() + getDateDir() + File.separator;
        }

        final String getBaseDir() {
            if (TextUtils.isEmpty(baseDir)) {
                baseDir = StoragePaths.getCacheRoot();
            }
            return baseDir;
        }

        final String getDateDir() {
            if (TextUtils.isEmpty(dateDir)) {
                dateDir = Clock.format("yyyyMMdd", 0);
            }
            return dateDir;
        }
    }
}
