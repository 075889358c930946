/*
 * Coordinates ad-driven APK downloads. onEvent takes broadcast intents from
 * ThrottledReceiverRegistry and status updates from DownloadNotifier, keeps the latest records by
 * task id and ad tasks by ad key, and fans each event out to the notification and install
 * extensions in list order. When TorchConfig.cacheEnabled is false, the notification extension is
 * skipped, except for dismiss actions. handleTaskAction uses AdPlacementResolver's state to choose
 * between starting a download, installing a verified file and launching the installed app.
 * ApkListenerDispatcher maps ad keys to id sets so an ApkListener can be told which ids a
 * lifecycle change concerns.
 */
package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.ak.async.hub.ListenerHub;
import com.ak.base.app.AppContext;
import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.base.event.bus.EventListener;
import com.ak.base.receiver.ThrottledReceiverRegistry;
import com.ak.base.store.FileIo;
import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.NetworkUtils2;
import com.velraria.base.utils.PackageUtils;
import com.ak.download.AdPlacementResolver;
import com.ak.download.DbConfig;
import com.ak.download.DownloadNotifier;
import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadRecord;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.base.notify.NotifyBuilder;
import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.core.arrival.ArrivalCounter;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.cache.CacheManager;
import com.ak.torch.core.queue.ReportQueue;
import com.ak.torch.core.record.NotifyRecord;
import com.ak.torch.core.record.RecordStore;
import com.ak.torch.core.report.ErrorReport;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.task.config.CloudSwitchCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Apk 下载管理
 */
public class ApkDownloadManager implements EventListener {
    //所有任务列表
    private ConcurrentHashMap<Integer, DownloadRecord> tasksById = new ConcurrentHashMap<>();
    //按广告key保存的任务
    ConcurrentHashMap<String, AdData2> tasksByAdKey = new ConcurrentHashMap();
    //等待中的任务，按广告key保存
    ConcurrentHashMap<String, AdData2> waitingTasksByAdKey = new ConcurrentHashMap<>();

    /**
     * The notification extension is added before the install extension, so every dispatch loop
     * reaches it first.
     */
    private ArrayList<DownloadEventListener> extensions = new ArrayList<DownloadEventListener>();

    /**
     * One hour is 3,600,000 ms. restoreFinishedTasks multiplies it by the configured hour count,
     * so the default of 6 gives 21,600,000 ms.
     */
    private static long millisPerHour = 1000 * 60 * 60;
    /**
     * Maps an ad key to the ids reported to the ApkListener. It is filled by createDownloadTask
     * and by state 1 of handleTaskAction, and cleared on remove, archive and cancel callbacks and
     * by registerTask.
     */
    private final IdSetStore taskIdSets;
    /**
     * notifyApkArchived moves an id set here after dropping it from both id stores. The getter
     * returns this same live map.
     */
    private final Map<String, Set<String>> archivedIds;
    /**
     * Only notifyApkError reads this second mapping. It survives notifyApkRemoved, so an error
     * after a removal can still find its ids.
     */
    private final IdSetStore secondaryIdSets;


    private final DownloadNotifyManager notificationExtension; //通知栏扩展
    final DownloadInstallManager installExtension; //下载完成后的安装扩展


    /**
     * volatile makes double-checked locking in getInstance see a fully constructed manager, not a
     * half-built one.
     */
    private static volatile ApkDownloadManager instance;

    /**
     * Static bridge that lets DownloadFinishCallback reach the private dispatch after its
     * asynchronous file check.
     */
    static void forwardDownloadEvent(ApkDownloadManager manager, DownloadStatus downloadInfo, AdData2 apkTask) {
        manager.dispatchDownloadEvent(downloadInfo, apkTask);
    }

    /**
     * The constructor has global side effects: it registers with the receiver registry, sets
     * DbConfig.MAX_TASKS and binds to DownloadNotifier. That is why it is private and reached only
     * through getInstance.
     */
    private ApkDownloadManager() {

        this.taskIdSets = new IdSetStore();
        this.archivedIds = new ConcurrentHashMap<>();
        this.secondaryIdSets = new IdSetStore();


        this.notificationExtension = new DownloadNotifyManager(this);
        this.installExtension = new DownloadInstallManager(new ApkListenerDispatcher());
        extensions.add(this.notificationExtension);
        extensions.add(this.installExtension);


        // After this registration, broadcast intents arrive in onEvent with the registry as the
        // event source.
        ThrottledReceiverRegistry.getInstance().register(this);
        DbConfig.MAX_TASKS = 5;
        // Binding here makes DownloadNotifier deliver DownloadStatus payloads to onEvent on the
        // shared channel id.
        DownloadNotifier.getInstance().bind(this, DbConfig.CHANNEL_ID);
    }
    public static ApkDownloadManager getInstance() {
        if (null == instance) {
            synchronized (ApkDownloadManager.class) {
                if (null == instance) {
                    instance = new ApkDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Register for apk lifecycle notifications.
     *
     * @param listener callback object implementing {@link ApkListener}
     */
    public final void setApkListener(ApkListener listener) {
        // The listener is held by the install extension's ApkListenerDispatcher, which filters
        // every callback on it being non-null.
        installExtension.setApkListener(listener);
    }

    public final ApkListener getApkListener() {
        return installExtension.getApkListener();
    }

    @Override
    public final boolean isOneShot() {
        return false;
    }

    @Override
    public final void onEvent(Event e, EventData eventData) {

        // The event source decides the payload type: an Intent from the registry, or a
        // DownloadStatus from DownloadNotifier.
        if (e instanceof ThrottledReceiverRegistry) {
            final Intent intent = (Intent) eventData.payload;
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // The package name comes from the data URI's scheme-specific part, so
                // "package:com.example.app" gives "com.example.app".
                final String packageName = intent.getData().getSchemeSpecificPart();
                for (DownloadEventListener extension : extensions) {
                    if (extension != null && (TorchConfig.cacheEnabled || !(extension instanceof DownloadNotifyManager))) {
                        extension.onPackageInstalled(packageName, tasksById);
                    }
                }
            } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                //检测网络切换
                final ConnectivityManager manager = AppContext.getConnectivityManager();
                final NetworkInfo info = manager.getActiveNetworkInfo();
                // Only an available Wi-Fi or mobile network triggers a dispatch; other network
                // types and no active network are ignored.
                if (info != null && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        dispatchNetworkChange(true);
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        dispatchNetworkChange(false);
                    }
                }
            } else if (intent.getAction().equals(NotifyBuilder.ACTION_CLICK)) {
                // All five notification actions go to the same handler, which passes the action
                // string on to the extensions.
                handleNotificationIntent(intent);
            } else if (intent.getAction().equals(NotifyBuilder.ACTION_INSTALL)) {
                handleNotificationIntent(intent);
            } else if (intent.getAction().equals(NotifyBuilder.ACTION_PAUSE)) {
                handleNotificationIntent(intent);
            } else if (intent.getAction().equals(NotifyBuilder.ACTION_CONTINUE)) {
                handleNotificationIntent(intent);
            } else if (intent.getAction().equals(NotifyBuilder.ACTION_DISMISS)) {
                handleNotificationIntent(intent);
            }

        } else if (e instanceof DownloadNotifier) { //通知管理下载状态更新
            final DownloadStatus downloadInfo = (DownloadStatus) eventData.payload;
            DownloadRecord downloadRecord = downloadInfo.task;
            if (downloadRecord == null) return;


            // The record is refreshed by id before branching, so later notification intents and
            // network changes see its latest state.
            tasksById.put(downloadRecord.getId(), downloadRecord);
            if (downloadInfo.state == 6) { //下载完成后先校验文件再处理
                // The path is plain string concatenation, so the save path must already end with a
                // separator.
                final File apkFile = new File(downloadRecord.getSavePath() + downloadRecord.getFileName());
                final AdData2 apkTask = tasksByAdKey.get(downloadRecord.getAdKey());
                // The finished file is checked on ListenerHub. DownloadFinishCallback then handles
                // the boolean result on the default thread, and apkTask may be null there.
                ListenerHub.submit(new DownloadEvent("download_finish_1", apkFile, downloadRecord)).addCallback(new DownloadFinishCallback(this, downloadInfo, apkTask, downloadRecord, apkFile, eventData, e), ListenerHub.DEFAULT_THREAD);

            }  else {
                // Non-finish states are forwarded only when an in-memory task exists for the ad
                // key; records without one are dropped silently.
                final AdData2 apkTask = tasksByAdKey.get(downloadRecord.getAdKey());
                if (apkTask != null) {
                    dispatchDownloadEvent(downloadInfo, apkTask);
                }

            }

        }


    }


    /**
     * The same cacheEnabled filter is used here as in the package and network dispatch loops.
     */
    private void dispatchDownloadEvent(DownloadStatus downloadInfo, AdData2 apkTask) {
        for (DownloadEventListener extension : extensions) {
            if (extension != null && (TorchConfig.cacheEnabled ||  !(extension instanceof DownloadNotifyManager))) {
                extension.onDownloadEvent(downloadInfo, apkTask);
            }
        }
    }

    private void handleNotificationIntent(Intent intent) {
        // Only intents addressed to this app's own package are handled; any other intent is
        // ignored.
        if (AppContext.getContext().getPackageName().equals(intent.getPackage())) {
            // The notification id doubles as the download task id and defaults to 0 when the extra
            // is absent.
            int taskId = intent.getIntExtra("notificationId", 0);
            String packageName = "";
            if (intent.hasExtra("name")) {
                packageName = intent.getStringExtra("name");
            }
            // On a miss, the record is fetched from DownloadNotifier and cached in tasksById for
            // later intents.
            DownloadRecord download = tasksById.get(taskId);
            if (download == null) {
                download = DownloadNotifier.getInstance().getTask(taskId);
                if (download != null) {
                    tasksById.put(taskId, download);
                }
            }
            if (download != null) {
                // The task is looked up in tasksByAdKey first, then in the ad cache, then in the
                // tasks queued by registerTask. If all three miss, the action is dropped.
                AdData2 apkTask = findTaskByAdKey(download.getAdKey());
                if (apkTask != null) {
                    dispatchNotificationEvent(intent.getAction(), taskId, packageName, download, apkTask);
                } else if (waitingTasksByAdKey != null && waitingTasksByAdKey.size() > 0) {
                    apkTask = waitingTasksByAdKey.get(download.getAdKey());
                    if (apkTask != null) {
                        dispatchNotificationEvent(intent.getAction(), taskId, packageName, download, apkTask);

                    }
                }
            }
        }
    }

    /**
     * Finds the task stored under the given ad key, falling back to the ad cache.
     */
    final AdData2 findTaskByAdKey(String adKey) {
        // A hit from AdCacheManager is put back into tasksByAdKey, so later lookups and status
        // dispatches find it in memory.
        AdData2 apkTask = tasksByAdKey.get(adKey);
        //内存中找不到时从缓存读取
        if (apkTask == null) {
            apkTask = AdCacheManager.getAd(adKey);
            if (apkTask != null) {
                tasksByAdKey.put(adKey, apkTask);
            }
        }
        return apkTask;
    }

    private void dispatchNotificationEvent(String action, int downloadId, String packageName, DownloadRecord download, AdData2 apkTask) {
        for (DownloadEventListener extension : extensions) {
            // Dismiss always reaches the notification extension, even when cacheEnabled is off, so
            // its notifications can still be removed.
            if (extension != null && (TorchConfig.cacheEnabled || !(extension instanceof DownloadNotifyManager) || NotifyBuilder.ACTION_DISMISS.equals(action))) {
                extension.onNotifyAction(action, downloadId, packageName, download, apkTask);
            }
        }
    }

    /**
     * isWifi is true for Wi-Fi and false for mobile; onEvent calls this only for those two types.
     */
    private void dispatchNetworkChange(boolean isWifi) {
        for (DownloadEventListener extension : extensions) {
            if (extension != null && (TorchConfig.cacheEnabled ||  !(extension instanceof DownloadNotifyManager))) {
                extension.onNetworkChanged(isWifi, tasksById);
            }
        }
    }



    /**
     * 删除任务
     * @param task
     */
    public final synchronized void pauseTask(final AdData2 task) {
        // The record is found by the ad's key. With no record, nothing is paused and no report is
        // tracked.
        DownloadRecord download = DownloadNotifier.getInstance().getTaskByKey(task.getAdInfo().getKey());
        if (download != null) {
            DownloadNotifier.getInstance().pauseTask(download);
            // The report is tracked only after the pause call returns.
            new ReportBuilder(task.getAdInfo(), 44, 0, 0).setAdCode(task.getAdInfo().getAdId()).setDlStatusType(2).track();

        }
    }


    public final synchronized void cancelTask(final AdData2 task) {
        // A missing record makes this a no-op. Mapping cleanup is left to the listener callbacks.
        DownloadRecord download = DownloadNotifier.getInstance().getTaskByKey(task.getAdInfo().getKey());
        if (download != null) {
            DownloadNotifier.getInstance().cancelTask(download);
        }
    }


    /**
     * Handles a download or launch action for the given ad.
     *
     * @param apkTaskKey 下载key
     * @param apkUrl     下载地址，为空时使用广告中的地址
     * @param downloadId 上报参数
     */
    public final synchronized void handleTaskAction(String apkTaskKey, String apkUrl, int downloadId) {
        // An unknown task key does nothing, because the ad must already be in the ad cache.
        AdData2 apkTask = AdCacheManager.getAd(apkTaskKey);
        if (apkTask == null) return;

        AdInfo adInfo = apkTask.getAdInfo();
        // An empty URL argument falls back to the URL stored in the ad's apk info.
        if (TextUtils.isEmpty(apkUrl)) {
            apkUrl = adInfo.getApkInfo().url;
        }
        String packageName = adInfo.getApkInfo().packageName;
        String appName = adInfo.getApkInfo().appName;
        String appTitle =  adInfo.getApkInfo().title;
        String adKey = adInfo.getKey();
        // States 0, 4 and 5 break to the fresh download at the end, and state 2 does the same
        // after its report. States 1, 3 and 6 return on their own, and any other state does
        // nothing.
        int status = AdPlacementResolver.resolveState(adKey, packageName);
        switch (status) {
            case 0:
            case 4:
            case 5:
                break;
            case 1: {
                DownloadRecord apkDownload = DownloadNotifier.getInstance().getTaskByKey(adKey);
                // An existing auto-install record that is not yet tracked in memory is adopted.
                // Its reports are sent at most once per ad key through SilentInstallGuard, and a
                // waiting notification is shown.
                if (apkDownload != null && !TextUtils.isEmpty(apkDownload.getAutoInstall()) && !this.tasksByAdKey.containsKey(apkDownload.getAdKey())) {
                    if (!SilentInstallGuard.isMarked(AppContext.getContext(), apkTask.getAdInfo().getKey())) {
                        new ReportBuilder(apkTask.getAdInfo(), 41, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
                        new ReportBuilder(apkTask.getAdInfo(), 42, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
                        SilentInstallGuard.mark(AppContext.getContext(), apkTask.getAdInfo().getKey());
                    }
                    this.tasksByAdKey.put(apkDownload.getAdKey(), apkTask);
                    if (apkDownload.getId() != -1 && TorchConfig.cacheEnabled) {
                        notificationExtension.showWaiting(apkDownload.getId(), apkDownload.getTitle());
                    }
                }
                // The toast text is ":" followed by appName, or empty when appName is empty; for
                // example, appName "Foo" gives ":Foo".
                final String content = new StringBuilder().append(TextUtils.isEmpty(appName) ? "" : (new StringBuilder().append(":").append(appName).toString())).toString();
                AppContext.showToast(content);
                // Both stores map the ad key to the caller's task key, so later listener callbacks
                // include that key.
                this.taskIdSets.addMapping(adKey, apkTaskKey);
                this.secondaryIdSets.addMapping(adKey, apkTaskKey);
                return;
            }
            case 2:
                // State 2 tracks a status report and then still falls through to a fresh download.
                new ReportBuilder(apkTask.getAdInfo(), 45, 0, 0).setDlStatusType(4).setAdCode(apkTask.getAdInfo().getAdId()).track();
                break;
            case 3:
                try {
                    DownloadRecord download = DownloadNotifier.getInstance().getTaskByKey(adKey);
                    if (download != null) {
                        // The ad's package name is aligned with the record's before installing,
                        // and the ad cache is refreshed if they differ.
                        updatePackageName(packageName, download.getPackageName(), apkTask);
                        final File apkFile = new File(download.getSavePath() + download.getFileName());
                        this.secondaryIdSets.addMapping(adKey, apkTaskKey);
                        // Only a file whose MD5 matches the record is installed. A mismatch
                        // reports an error and downloads again. With no record at all, this state
                        // does nothing.
                        if (FileIo.checkMd5(apkFile, download.getMd5())) {
                            if (!TextUtils.isEmpty(download.getAutoInstall())) {
                                // The notification flow runs once per ad key and only when the
                                // cache status is 0; otherwise the verified file is installed
                                // directly.
                                if (!SilentInstallGuard.isMarked(AppContext.getContext(), apkTask.getAdInfo().getKey()) && apkTask.getMeta().getCacheStatus() == 0) { //只执行一次通知栏流程
                                    new ReportBuilder(apkTask.getAdInfo(), 41, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
                                    new ReportBuilder(apkTask.getAdInfo(), 42, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
                                    SilentInstallGuard.mark(AppContext.getContext(),apkTask.getAdInfo().getKey());
                                    if (TorchConfig.cacheEnabled) {
                                        final int notifyId = download.getId();
                                        final InstallAction installAction = new ApkInstallAction(this, apkTask, download, apkFile);
                                        // With a network and the notification compat class, a
                                        // notification is posted and NotifyProgressTask drives it
                                        // before running installAction. Otherwise installAction
                                        // runs at once.
                                        if (NetworkUtils2.isNetworkConnected() && PackageUtils.hasNotificationCompatClass()) {
                                            final NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            final NotifyBuilder main = new NotifyBuilder(notifyId, appName);
                                            nm.notify(main.getId(), main.getBuilder().build());
                                            new NotifyProgressTask(this, 1050L, 100L, main, nm, installAction).start();
                                        } else {
                                            installAction.execute();
                                        }
                                    } else {
                                        installExtension.installApk(apkTask, download, apkFile, 1);
                                        new ReportBuilder(apkTask.getAdInfo(), 43, 0, 0).setAdCode(apkTask.getAdInfo().getAdId()).track();
                                    }
                                } else {
                                    installExtension.installApk(apkTask, download, apkFile, 1);
                                }
                                // Auto-install records are saved to RecordStore, so
                                // restoreFinishedTasks can show an install reminder later.
                                RecordStore.add(new NotifyRecord(download.getPackageName(), apkTask.getAdInfo().getAdId(), download.getAdKey(), download.getId(), System.currentTimeMillis()));
                                return;
                            }
                            // A record without auto-install is installed directly, with no reports
                            // and no stored record.
                            installExtension.installApk(apkTask, download, apkFile, 1);
                            return;
                        }
                        //MD5校验不通过，重新下载
                        new ErrorReport(13060012, "").setPosId(adInfo.getAdSpaceId()).setSlotId(apkTask.getMeta().slotId).report();
                        beginDownload(apkTask, apkUrl, packageName, appName, appTitle, downloadId);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                return;
            case 6: {
                DownloadRecord download = DownloadNotifier.getInstance().getTaskByKey(adKey);
                // The record's package name is tried first because it can differ from the ad's. If
                // that launch succeeds, the ad is updated to match.
                if (download != null && PackageUtils.launchApp(download.getPackageName())) {
                    updatePackageName(packageName, download.getPackageName(), apkTask);
                    launchApp(apkTaskKey, apkTask, downloadId);
                    // Queued reports are flushed right after a successful launch.
                    ReportQueue.getInstance().flush();
                    return;
                }
                if (PackageUtils.launchApp(packageName)) {
                    launchApp(apkTaskKey, apkTask, downloadId);
                    ReportQueue.getInstance().flush();
                    return;
                }
                // This parses as (download != null && disabled(record package)) || disabled(ad
                // package), so the ad's package is checked even without a record.
                if (download != null && PackageUtils.isAppDisabled(download.getPackageName()) || PackageUtils.isAppDisabled(packageName)) {
                    AppContext.showToast("应用已被禁止启动");
                    return;
                }
                // When neither package launches and neither is disabled, the app is downloaded
                // again.
                beginDownload(apkTask, apkUrl, packageName, appName, appTitle, downloadId);
                return;
            }
            default:
                return;
        }
        // This is reached only from states 0, 2, 4 and 5.
        beginDownload(apkTask, apkUrl, packageName, appName, appTitle, downloadId);
        this.secondaryIdSets.addMapping(adKey, apkTaskKey);
    }

    /**
     * This is a no-op when the target name is empty, the task is null, or the name already equals
     * the target. For example, "" with target "a.b" overwrites the name with "a.b" and re-caches
     * the ad.
     */
    private static void updatePackageName(String packageValue, String targetName, AdData2 apkTask) {
        if (TextUtils.isEmpty(targetName) || apkTask == null)
            return;
        if (!TextUtils.isEmpty(packageValue) && targetName.equals(packageValue))
            return;

        apkTask.getAdInfo().getApkInfo().packageName = targetName;
        apkTask.getAdInfo().getApkInfo().packageName = targetName;
        //更新缓存
        AdCacheManager.cacheAd(apkTask);
    }

    /**
     * The adKey argument receives handleTaskAction's task key. ArrivalCounter picks between a
     * launch report followed by record(), and markFailed with a different report.
     */
    private static void launchApp(String adKey, AdData2 apkTask, int downloadId) {
        if (ArrivalCounter.shouldReport(adKey)) {
            // The logged text is the slot id followed directly by the layout type, with no
            // separator.
            ErrorLogger.log((new StringBuilder()).append(apkTask.getMeta().slotId).append((new StringBuilder()).append(apkTask.getMeta().layoutType).toString()).toString());
            new ReportBuilder(apkTask.getAdInfo(), 61, 0, downloadId).setAdCode(apkTask.getAdInfo().getAdId()).setCacheStatus(apkTask.getMeta().getCacheStatus()).track();
            apkTask.getAdInfo().markLaunched();
            ArrivalCounter.record(adKey);
       } else {
            apkTask.getAdInfo().markFailed();
            new ReportBuilder(apkTask.getAdInfo(), 65, 0, downloadId).setAdCode(apkTask.getAdInfo().getAdId()).setCacheStatus(apkTask.getMeta().getCacheStatus()).track();
        }
    }


    /**
     * Begins downloading a given ad.
     * @param apkTask     下载
     * @param apkUrl      下载地址
     * @param packageName 包名
     * @param downloadId  上报参数
     */
    private void beginDownload(AdData2 apkTask, String apkUrl, String packageName, String appName, String appTitle, int downloadId) {
        if (apkTask == null)
            return;
        // The start report is tracked before the network check, so it is sent even when no
        // download follows.
        new ReportBuilder(apkTask.getAdInfo(), 41, 0, downloadId).setAdCode(apkTask.getAdInfo().getAdId()).track();
        apkTask.getAdInfo().setBeginTime(0);
        // Without a network, no task is created and only a toast is shown.
        if (NetworkUtils2.isNetworkConnected()) {
            AppContext.showToast("应用开始下载");

            createDownloadTask(apkTask, apkUrl, packageName, appName, apkTask.getAdInfo().getKey(), appTitle);
        } else {
            final String content = new StringBuilder().append("").toString();
            AppContext.showToast(content);
        }
    }


    /**
     * Creates actual Download Job through Manager
     */
    private synchronized void createDownloadTask(AdData2 task, String url, String packageName, String appName, String adKey, String appTitle) {
        // An empty URL reports an error and creates nothing, so no mappings or notification are
        // added.
        if (TextUtils.isEmpty(url)) {
            new ErrorReport(13060008, "download url empty").setSlotId(task.getMeta().slotId).setPosId(task.getAdInfo().getAdSpaceId()).report();
            return;
        }
        // The ad id is passed as the second argument and null as the last one. registerTask passes
        // the ad key and "true" in those places.
        DownloadRecord apkDownload = DownloadNotifier.getInstance().createTask(url, task.getAdInfo().getAdId(), StoragePaths.getDownloadDir(), "", packageName, appName, DbConfig.CHANNEL_ID, adKey, appTitle, null);
        // The task is stored under the record's own ad key, which is the key onEvent later uses to
        // find it.
        this.tasksByAdKey.put(apkDownload.getAdKey(), task);
        taskIdSets.addMapping(task.getAdInfo().getKey(), task.getAdInfo().getAdId());
        // An id of -1 skips the waiting notification, as does cacheEnabled being off.
        if (apkDownload.getId() != -1 && TorchConfig.cacheEnabled) {
            notificationExtension.showWaiting(apkDownload.getId(), apkDownload.getTitle());
        }

    }



    /**
     * Perform initial registration of a task.
     *
     * @param task contains all the Content Info needed to register the apk task
     */
    public final void registerTask(AdData2 task) {
        String url = task.getAdInfo().getApkInfo().url;
        String packageName = task.getAdInfo().getApkInfo().packageName;
        String appName = task.getAdInfo().getApkInfo().appName;
        String appTitle = task.getAdInfo().getApkInfo().title;
        String adKey = task.getAdInfo().getKey();
        // Without a record, a new auto-install task is created and queued in waiting. A record
        // with status 3 is left untouched.
        DownloadRecord apkDownload = DownloadNotifier.getInstance().getTaskByKey(adKey);
        if (apkDownload == null) {
            DownloadNotifier.getInstance().createTask(url, adKey, StoragePaths.getDownloadDir(), "", packageName, appName, DbConfig.CHANNEL_ID, adKey, appTitle, "true");
            if (!this.waitingTasksByAdKey.containsKey(adKey)) {
                this.waitingTasksByAdKey.put(adKey, task);
            }
        } else {
            if (apkDownload.getStatus() == 3) {
                return;
            }  else {
                // The flag is set in memory, pushed to the notifier and persisted, so
                // handleTaskAction's getAutoInstall checks see it.
                apkDownload.setAutoInstall("true");
                DownloadNotifier.getInstance().update(apkDownload);
                DownloadNotifier.getInstance().persist(apkDownload);
                // A task already tracked in memory is dropped from tasksByAdKey and both id
                // stores, and its notification is dismissed. Control then passes to the waiting
                // map.
                if (this.tasksByAdKey.containsKey(apkDownload.getAdKey())) {
                    this.tasksByAdKey.remove(apkDownload.getAdKey());
                    taskIdSets.remove(task.getAdInfo().getKey());
                    secondaryIdSets.remove(task.getAdInfo().getKey());
                    if (apkDownload.getId() != -1 && TorchConfig.cacheEnabled) {
                        notificationExtension.dismissNotification(apkDownload.getId());
                    }
                }
            }
            // The first task registered for an ad key wins, and later registrations do not replace
            // it.
            if (!this.waitingTasksByAdKey.containsKey(adKey)) {
                this.waitingTasksByAdKey.put(adKey, task);
            }
        }
    }


    /**
     * Shows install reminders again for recorded downloads that finished long enough ago
     * and still have a valid apk file.
     */
    public final void restoreFinishedTasks() {
        // Each stored record older than notification_time hours (default 6) whose file exists and
        // passes MD5 is queued for install, re-notified and then deleted. Others stay for a later
        // call. For example, a record written 7 h ago is processed because 7 h exceeds 6 ×
        // 3,600,000 ms.
        try {
            Map<String, JSONObject> notifications = RecordStore.getAll();
            HashSet<String> toRemove = new HashSet<String>();
            for (JSONObject j : notifications.values()) {
                NotifyRecord n = NotifyRecord.parse(j);
                new StringBuilder("time:").append(CloudSwitchCache.getInt("notification_time", 6));
                if ((System.currentTimeMillis() - n.timestamp) > CloudSwitchCache.getInt("notification_time", 6) * millisPerHour) {
                    // The download record is looked up by the stored record's taskId value.
                    DownloadRecord apkDownload = DownloadNotifier.getInstance().getTaskByKey(n.taskId);
                    if (apkDownload != null) {
                        final File apkFile = new File(apkDownload.getSavePath() + apkDownload.getFileName());
                        if (apkFile.exists() && FileIo.checkMd5(apkFile, apkDownload.getMd5())) {
                            tasksById.put(apkDownload.getId(), apkDownload);
                            String adMd5 = "";
                            // If hashing fails, the MD5 stays empty and the install record is
                            // still created.
                            try {
                                adMd5 = HashUtils.fileMd5(apkFile);
                            } catch (Throwable t) {

                            }
                            // The ad may no longer be cached, so task can be null here; the
                            // waiting-map update below checks for that.
                            AdData2 task = AdCacheManager.getAd(n.adId);
                            InstallRecord installRecord = InstallRecord.create(3, task, adMd5);
                            installExtension.addToInstallQueue(n.id, task, installRecord);
                            if (!TextUtils.isEmpty(apkDownload.getAutoInstall()) && task != null && !this.waitingTasksByAdKey.containsKey(task.getAdInfo().getKey())) {
                                this.waitingTasksByAdKey.put(task.getAdInfo().getKey(), task);
                            }
                            final String notificationName = ((TextUtils.isEmpty(apkDownload.getTitle())) ? "" : apkDownload.getTitle());
                            // The message is the title (or empty) followed by text saying the app
                            // is downloaded but not installed and can be tapped to install.
                            final String dcbContent = new StringBuilder().append(notificationName).append("未安装，已下载完成，点击安装").toString();
                            notificationExtension.showStatus(n.notifyId, dcbContent);
                            toRemove.add(n.id);

                        }
                    }

                }
            }
            // Deletion happens only after the loop. A throw anywhere skips it, so every record is
            // retried on the next call.
            RecordStore.removeAll(toRemove);
        } catch (Throwable t) {
        }
    }


    public final IdSetStore getTaskIdSets() {
        return taskIdSets;
    }


    public final IdSetStore getSecondaryIdSets() {
        return secondaryIdSets;
    }

    public final Map<String, Set<String>> getArchivedIds() {
        return archivedIds;
    }

    /**
     * An empty ad key does nothing. A null task falls back to the waiting map and may still be
     * null when handed to saveAd.
     */
    static void saveFinishedTask(ApkDownloadManager manager, String adKey, AdData2 apkTask) {
        if (!TextUtils.isEmpty(adKey)) {
            if (apkTask == null) {
                ConcurrentHashMap<String, AdData2> waiting = manager.waitingTasksByAdKey;
                if (waiting != null) {
                    apkTask = waiting.get(adKey);
                }
            }
            CacheManager.getInstance().saveAd(apkTask);
        }
    }



    /**
     * Each notify method returns early when no listener is set. The id set is read before any
     * mapping is removed, so the posted callback still receives it.
     */
    final class ApkListenerDispatcher {
        private ApkDownloadManager outer;
        ApkListener listener;

        ApkListenerDispatcher() {
            this.outer = ApkDownloadManager.this;
        }

        public final void setListener(ApkListener listener) {
            this.listener = listener;
        }

        public final ApkListener getListener() {
            return listener;
        }

        public final void notifyApkInstalled(final String apkUrl) {
            if (listener == null) {
                return;
            }

            // The argument is used as the key into taskIdSets; install callbacks are always
            // posted, even from the main thread.
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            AppContext.post(new InstalledRunnable(this, ids));
        }


        public final void notifyApkProgress(final String apkUrl, final int progress) {
            if (listener == null) {
                return;
            }
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            // Progress is delivered synchronously on the main looper and posted otherwise; every
            // other callback is always posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onApkDownloadProgress(ids, progress);
            } else {
                AppContext.post(new ProgressRunnable(this, ids, progress));
            }
        }


        public final void notifyApkRemoved(final String apkUrl) {
            if (listener == null) {
                return;
            }
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            // Only taskIdSets is cleared here; the secondary mapping stays for notifyApkError.
            outer.taskIdSets.remove(apkUrl);
            AppContext.post(new RemovedRunnable(this, ids));
        }


        public final void notifyApkArchived(final String apkUrl) {
            if (listener == null) {
                return;
            }
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            outer.taskIdSets.remove(apkUrl);
            outer.secondaryIdSets.remove(apkUrl);
            // The archived ids are kept under the same key after both live mappings are removed.
            outer.archivedIds.put(apkUrl, ids);
            AppContext.post(new ArchivedRunnable(this, ids));
        }

        public final void notifyApkCancelled(final String apkUrl) {
            if (listener == null) {
                return;
            }
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            outer.taskIdSets.remove(apkUrl);
            outer.secondaryIdSets.remove(apkUrl);
            AppContext.post(new CancelledRunnable(this, ids));
        }

        public final void notifyApkStarted(final String apkUrl) {
            if (listener == null) {
                return;
            }

            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            AppContext.post(new StartedRunnable(this, ids));
        }

        public final void notifyApkFailed(final String apkUrl) {
            if (listener == null) {
                return;
            }
            final Set<String> ids = outer.taskIdSets.getIds(apkUrl);
            AppContext.post(new FailedRunnable(this, ids));
        }

        public final void notifyApkError(final String apkUrl, final String packageName) {
            if (listener == null) {
                return;
            }
            // Only the secondary store is consulted and then cleared, so errors after removal
            // still resolve their ids.
            final Set<String> ids = outer.getSecondaryIdSets().getIds(apkUrl);
            outer.secondaryIdSets.remove(apkUrl);
            AppContext.post(new ErrorRunnable(this, ids, packageName));
        }


    }

}
