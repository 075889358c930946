/*
 * Reacts to download progress, notification actions and package-installed events for ad-promoted
 * APKs. It sends tracking reports and forwards lifecycle changes to an optional ApkListener
 * through the dispatcher. It checks a downloaded file's MD5 before any install attempt. installApk
 * builds an InstallRecord and stores it in installRecords, keyed by package name, through
 * addToInstallQueue. It then either hands the file to InstallVerifier, which adds the package to
 * pendingInstalls, or calls PackageUtils.installApk. When onPackageInstalled later fires for that
 * package, the stored record is read back and completed with a hash comparison and a report;
 * pendingInstalls membership then decides whether the landing activity or the auto-open check
 * runs, or only cleanup.
 */
package com.ak.torch.download.extend;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadRecord;
import com.ak.base.app.AppContext;
import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.velraria.base.utils.PackageUtils;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.install.InstallVerifier;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.base.notify.NotifyBuilder;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.cache.CacheManager;
import com.ak.torch.core.launcher.AdStatsRecorder;
import com.ak.torch.core.record.NotifyRecord;
import com.ak.torch.core.record.RecordStore;
import com.ak.torch.core.queue.ReportQueue;
import com.ak.torch.core.cleanup.CleanupManager;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.task.config.CloudSwitchCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installation management - handles install queue and installation logic
 */
public final class DownloadInstallManager implements DownloadEventListener {

    /**
     * Dispatcher shared with the rest of the download code; every listener callback here goes
     * through it, and only after wantsApkCallbacks approves.
     */
    private final ApkDownloadManager.ApkListenerDispatcher callback;

    /**
     * Packages whose install was handed to InstallVerifier; in onPackageInstalled, membership
     * sends the flow straight to cleanup instead of the landing-page or auto-open branches.
     */
    private ConcurrentHashMap<String, AdData2> pendingInstalls = new ConcurrentHashMap<>();
    /**
     * Written only by addToInstallQueue and read by onPackageInstalled, which ignores any package
     * with no entry here.
     */
    private ConcurrentHashMap<String, InstallRecord> installRecords = new ConcurrentHashMap<>();

    public DownloadInstallManager(ApkDownloadManager.ApkListenerDispatcher dispatcher) {
        this.callback = dispatcher;
    }

    @Override
    public final void onNetworkChanged(boolean connected, ConcurrentHashMap<Integer, DownloadRecord> tasks) {
    }

    /**
     * Dispatches on status.state; each case reports and/or forwards one listener callback, and
     * states not listed are ignored.
     */
    @Override
    public final void onDownloadEvent(DownloadStatus status, @NonNull AdData2 ad) {
        AdInfo adInfo = ad.getAdInfo();

        switch (status.state) {
            // State 2 clears the ad's start flag and tracks event 42 before notifying the
            // listener.
            case 2:
                new StringBuilder("").append(status.task.getId());
                adInfo.setStartFlag(0);

                ErrorLogger.log("" + ad.getMeta().slotId + "" + ad.getMeta().adSpaceId);
                new ReportBuilder(ad.getAdInfo(), 42, 0, 0)
                        .setSourceType(ad.getMeta().getCacheStatus()).track();

                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkInstalled(adInfo.getKey());
                }
                break;

            // State 6 needs a non-null task; with autoInstall set it records a NotifyRecord,
            // checks the file MD5 and installs with mode 0, while a mismatch only logs and any
            // exception from the check or install is printed and swallowed.
            case 6: {
                DownloadRecord task = status.task;
                if (task != null) {
                    adInfo.setCompleteFlag(0);

                    new ReportBuilder(ad.getAdInfo(), 43, 0, 0)
                            .setSourceType(ad.getMeta().getCacheStatus()).track();
                    ErrorLogger.log("" + ad.getMeta().slotId + "" + ad.getMeta().adSpaceId);

                    if (status.autoInstall) {
                        if (wantsApkCallbacks(ad)) {
                            callback.notifyApkRemoved(adInfo.getKey());
                        }
                        // Stored before the MD5 check, so the record exists even when the install
                        // is skipped; onPackageInstalled and the dismiss action remove it by
                        // package name.
                        RecordStore.add(new NotifyRecord(
                                task.getPackageName(), adInfo.getKey(),
                                task.getAdKey(), task.getId(), System.currentTimeMillis()));
                        // The path is the save path and file name joined with nothing between
                        // them, so the save path must already end with a separator.
                        File targetFile = new File(task.getSavePath() + task.getFileName());
                        try {
                            if (FileIo.checkMd5(targetFile, task.getMd5())) {
                                installApk(ad, task, targetFile, 0);
                            } else {
                                ErrorLogger.log("MD5\u6821\u9a8c\u5931\u8d25\uff0c\u4e0d\u5b89\u88c5");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

            // State 7 sends both a tracked event 47 carrying the error code and message and a
            // separate ErrorReport with the error detail and slot.
            case 7:
                String.format(Locale.getDefault(),
                        "Download Error: code: %d\nmessage: %s", status.errorCode, status.errorMessage);
                new ReportBuilder(ad.getAdInfo(), 47, 0, 0)
                        .setSourceType(ad.getMeta().getCacheStatus())
                        .setError(status.errorCode, status.errorMessage)
                        .track();
                new ErrorReport(status.errorCode, status.errorMessage)
                        .setSource(status.errorDetail)
                        .setSource(ad.getMeta().slotId)
                        .setSlotId(adInfo.getSlotId())
                        .report();
                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkArchived(adInfo.getKey());
                }
                break;

            case 5:
                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkProgress(adInfo.getKey(), status.progress);
                }
                break;

            case 3:
                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkStarted(adInfo.getKey());
                }
                break;

            // State 8 tracks event 46 and then tells the listener about the cancellation.
            case 8:
                new ReportBuilder(ad.getAdInfo(), 46, 0, 0)
                        .setSourceType(ad.getMeta().getCacheStatus()).track();
                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkCancelled(adInfo.getKey());
                }
                break;

            case 4:
                if (wantsApkCallbacks(ad)) {
                    callback.notifyApkFailed(adInfo.getKey());
                }
                break;
        }
    }

    /**
     * Both handled actions install the downloaded file after an MD5 check: the install action uses
     * mode 2, and the dismiss action first drops the NotifyRecord and uses mode 3.
     */
    @Override
    public final void onNotifyAction(String action, int notifyId, String notifyText,
                                     DownloadRecord downloadInfo, @NonNull AdData2 ad) {
        if (NotifyBuilder.ACTION_INSTALL.equals(action)) {
            if (downloadInfo != null) {
                File targetFile = new File(downloadInfo.getSavePath()
                        + downloadInfo.getFileName());
                try {
                    if (FileIo.checkMd5(targetFile,
                            downloadInfo.getMd5())) {
                        installApk(ad, downloadInfo, targetFile, 2);
                    } else {
                        ErrorLogger.log("MD5\u6821\u9a8c\u5931\u8d25\uff0c\u4e0d\u5b89\u88c5");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (NotifyBuilder.ACTION_DISMISS.equals(action)) {
            if (downloadInfo != null) {
                RecordStore.remove(downloadInfo.getPackageName());
                File targetFile = new File(downloadInfo.getSavePath()
                        + downloadInfo.getFileName());
                try {
                    if (FileIo.checkMd5(targetFile,
                            downloadInfo.getMd5())) {
                        installApk(ad, downloadInfo, targetFile, 3);
                    } else {
                        ErrorLogger.log("MD5\u6821\u9a8c\u5931\u8d25\uff0c\u4e0d\u5b89\u88c5");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Completes the InstallRecord that installApk left for this package, reports event 51 with its
     * result, hash result and mode, then chooses among landing page, auto-open check and cleanup.
     */
    @Override
    public final void onPackageInstalled(@NonNull String packageName, ConcurrentHashMap<Integer, DownloadRecord> tasks) {
        InstallRecord record = installRecords.get(packageName);
        if (record == null) return;

        AdData2 ad = record.getAd();
        if (ad == null) return;

        // Starts empty so a failed lookup or hash gives hash result 1, unless the record's own MD5
        // is also empty (hashing failed in installApk), in which case "" matches "" and the result
        // is 0.
        String currentMd5 = "";
        try {
            String sourcePath = AppContext.getContext()
                    .getPackageManager()
                    .getApplicationInfo(packageName, 0).sourceDir;
            currentMd5 = HashUtils.fileMd5(new File(sourcePath));
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        if (currentMd5.equalsIgnoreCase(record.getMd5())) {
            record.setHashResult(0);
        } else {
            record.setHashResult(1);
        }

        // Only ads with cache status 0 get the onInstalled callback; the same gate applies to
        // onActivated below.
        if (ad.getMeta().getCacheStatus() == 0) {
            ad.getAdInfo().onInstalled();
        }

        ErrorLogger.log("" + ad.getMeta().slotId + "" + ad.getMeta().adSpaceId);
        new ReportBuilder(ad.getAdInfo(), 51, 0, 0)
                .setScene(ad.getMeta().layoutType)
                .setSourceType(ad.getMeta().getCacheStatus())
                .setInstallInfo(record.getInstallResult(), record.getHashResult(), record.getMode())
                .track();

        RecordStore.remove(packageName);
        CacheManager.getInstance().removeAd(ad);

        // Preload mode with at least one allowed domain wins over auto-open, but only for installs
        // that did not go through InstallVerifier.
        if (TorchConfig.preloadEnabled
                && TorchConfig.allowedDomains != null
                && TorchConfig.allowedDomains.length > 0
                && !pendingInstalls.containsKey(packageName)) {

            // A broadcast goes out first, then the landing activity is started with type 4, the
            // package and the ad key; FLAG_ACTIVITY_NEW_TASK is needed because the start comes
            // from the application context, not an activity.
            AppContext.getContext().sendBroadcast(new Intent("sdk.action.close.installed"));

            Intent intent = new Intent();
            intent.putExtra("type", 4);
            intent.putExtra("extra_package", packageName);
            intent.putExtra("key", ad.getAdInfo().getKey());
            intent.setClassName(AppContext.getContext(),
                    "com.ak.torch.shell.landingpage.TorchActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppContext.getContext().startActivity(intent);

            CleanupManager.cleanup(ad.getAdInfo().getKey());

        } else if (!pendingInstalls.containsKey(packageName)
                && ad.getAdInfo().isAutoOpen()) {

            // checkInstall is called statically; a true result activates the ad and tracks event
            // 61 without cleanup, while false cleans the ad up.
            new AdStatsRecorder();
            boolean exceedsLimit = AdStatsRecorder.checkInstall(ad, packageName);
            if (exceedsLimit) {
                if (ad.getMeta().getCacheStatus() == 0) {
                    ad.getAdInfo().onActivated();
                }
                new ReportBuilder(ad.getAdInfo(), 61, 0, 0)
                        .setSourceType(ad.getMeta().getCacheStatus())
                        .setScene(ad.getMeta().layoutType)
                        .track();
                ErrorLogger.log("" + ad.getMeta().slotId + "" + ad.getMeta().adSpaceId);
            } else {
                CleanupManager.cleanup(ad.getAdInfo().getKey());
            }

        } else {
            CleanupManager.cleanup(ad.getAdInfo().getKey());
        }

        // Sent after every handled install, whichever branch ran above, with the installed package
        // name.
        if (wantsApkCallbacks(ad)) {
            callback.notifyApkError(ad.getAdInfo().getKey(), packageName);
        }

        // Optional module, looked up by reflection
        try {
            // Reflection lets the code run without that class present; a missing class or method,
            // or an exception thrown inside it (wrapped as InvocationTargetException), is printed
            // and the method returns normally.
            Class<?> pullLiveClass = Class.forName(
                    "com.ak.torch.pulllive.PullLiveManager");
            Object pullLiveInstance = pullLiveClass.getMethod("getInstance")
                    .invoke(null);
            pullLiveClass.getMethod("installed", String.class, AdData2.class)
                    .invoke(pullLiveInstance, packageName, ad);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without side effects when any argument is null or the file is absent.
     * Otherwise the record is registered before the install starts, so the later package-installed
     * event can find it. Mode 1 additionally flushes the report queue.
     */
    public final boolean installApk(AdData2 ad, DownloadRecord downloadInfo, File targetFile, int mode) {
        if (ad != null && downloadInfo != null && targetFile != null && targetFile.exists()) {
            String md5 = "";
            // A hashing failure leaves md5 empty; the record is still created and queued.
            try {
                md5 = HashUtils.fileMd5(targetFile);
            } catch (Throwable e) {
                // ignore
            }

            InstallRecord record = InstallRecord.create(mode, ad, md5);
            addToInstallQueue(downloadInfo.getPackageName(), ad, record);

            // Only cache-status-0 ads may use InstallVerifier; on success the result is marked 3
            // and the package made pending, and PackageUtils is never called.
            if (ad.getMeta().getCacheStatus() == 0
                    && InstallVerifier.verify(
                    ad.getAdInfo().getKey(),
                    targetFile.getAbsolutePath(),
                    downloadInfo.getPackageName(),
                    String.valueOf(ad.getAdInfo().isAutoOpen()),
                    String.valueOf(ad.getAdInfo().isAutoInstall()))) {
                record.setInstallResult(3);
                putPendingInstall(downloadInfo.getPackageName(), ad);
                return true;
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            // The cloud switch "install_api" defaults to true when no value is cached.
            int installResult = PackageUtils.installApk(
                    targetFile,
                    TorchConfig.getProviderAuthority(),
                    CloudSwitchCache.getBoolean("install_api", true),
                    ad.getAdInfo().isAutoOpen());

            // Only results 1 and 2 are copied onto the record; any other value leaves the result
            // that InstallRecord.create set.
            switch (installResult) {
                case 1:
                    record.setInstallResult(1);
                    break;
                case 2:
                    record.setInstallResult(2);
                    break;
            }

            if (mode == 1) {
                ReportQueue.getInstance().flush();
            }

            // Any nonzero result counts as success, so result 2 also returns true.
            return installResult != 0;
        }
        return false;
    }

    /**
     * Falls back to the ad's APK package name when the given name is empty; this shares the
     * instance lock with addToInstallQueue.
     */
    private synchronized void putPendingInstall(String packageName, AdData2 ad) {
        if (ad != null) {
            if (!TextUtils.isEmpty(packageName)) {
                pendingInstalls.put(packageName, ad);
            } else {
                pendingInstalls.put(ad.getAdInfo().getApkInfo().packageName, ad);
            }
        }
    }

    /**
     * When the given package differs from the ad's stored one, the ad is rewritten to it:
     * action.app_pkg in the JSON (only if that key already exists) and the APK info are updated,
     * the record is bound, and the ad is re-cached. The record is then stored under that package.
     * If the package is empty, error 13000001 is reported and the ad's own package is used if it
     * has one. For example, "" with a stored "x" files the record under "x", and "" with nothing
     * stored files it nowhere.
     */
    public final synchronized void addToInstallQueue(String packageName, AdData2 ad,
                                                     InstallRecord record) {
        if (ad != null) {
            if (!TextUtils.isEmpty(packageName)) {
                String existingPkg = ad.getAdInfo().getApkInfo().packageName;
                if (TextUtils.isEmpty(existingPkg) || !packageName.equals(existingPkg)) {
                    try {
                        if (ad.getJson().has("action")
                                && ad.getJson().getJSONObject("action").has("app_pkg")) {
                            ad.getJson().getJSONObject("action").put("app_pkg", packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ad.getAdInfo().getApkInfo().packageName = packageName;
                    ad.getAdInfo().getApkInfo().packageName = packageName;

                    record.bind(ad);
                    AdCacheManager.cacheAd(ad);
                }
            }

            if (!TextUtils.isEmpty(packageName)) {
                installRecords.put(packageName, record);
            } else {
                new ErrorReport(13000001,
                        "can not be added to install queue: " + packageName)
                        .setSource(ad.getMeta().slotId)
                        .setSlotId(ad.getAdInfo().getSlotId())
                        .report();
                if (!TextUtils.isEmpty(ad.getAdInfo().getApkInfo().packageName)) {
                    installRecords.put(ad.getAdInfo().getApkInfo().packageName, record);
                }
            }
        }
    }

    public final void setApkListener(ApkListener listener) {
        callback.setListener(listener);
    }

    public final ApkListener getApkListener() {
        return callback.getListener();
    }

    /**
     * Callbacks go out only when a listener is set and the ad's callback type is 1.
     */
    private boolean wantsApkCallbacks(AdData2 ad) {
        return ad != null
                && callback.getListener() != null
                && ad.getAdInfo().getCallbackType() == 1;
    }
}
