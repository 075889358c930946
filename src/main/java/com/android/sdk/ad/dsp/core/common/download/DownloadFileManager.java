/*
 * Manages advertised APK downloads from the click through to installation. clickApkAd resolves the
 * link, queues the file with either Android's DownloadManager or CustomDownloadApi, and stores an
 * AdAppInfoTable record keyed by the returned download id. The broadcast receiver registered by
 * the lazily created singleton handles completion: it validates the APK, renames it, updates the
 * record and starts the install. checkAdAppStatus and handleInstallReminder sweep the same table
 * to reconcile task state, clean up installed or failed entries and prompt installation again
 * through installAd. The static entry points that reach through sInstance call createInstance
 * first.
 */
package com.android.sdk.ad.dsp.core.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.database.model.AdAppInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.AdAppInfoTable;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.downloads.CustomDownloadApi;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.SDCardUtils;
import com.android.sdk.ad.dsp.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one DownloadManager handle and one registered receiver for the process; both stay in place
 * until onDestory clears them.
 */
public class DownloadFileManager {
    /**
     * System download service. onDestory sets it to null, which is why removeDownloadTask checks
     * it before calling remove.
     */
    private DownloadManager mDownloadManager;
    private DownloadReceiver mDownloadReceiver;

    /**
     * Volatile so the double-checked locking in createInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadFileManager sInstance;

    /**
     * Time in milliseconds of the last install-reminder pass. Zero means it has not been loaded
     * yet, so handleInstallReminder reads it from preferences on first use.
     */
    private long mHandleInstallTime;

    /**
     * Chooses the backend in clickApkAd: true queues through DownloadManager and false through
     * CustomDownloadApi. It also decides which download method is stored in the ad record.
     */
    private boolean mIsSysDownAvailable = false;

    // 下载链接与下载完成后解析出的包名的对应关系
    public static Map<String, String> mapOpen = new HashMap<>();

    /**
     * Creating the singleton has side effects: it registers the receiver for completion and
     * notification-click broadcasts, and it purges custom download tasks older than
     * getCacheExpireTime.
     */
    private DownloadFileManager() {
        mDownloadManager =
                (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadReceiver = new DownloadReceiver();

        // 注册广播
        IntentFilter downloadCompFilter = new IntentFilter();
        downloadCompFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Each new instance registers once, and onDestory unregisters. Creating an instance after
        // onDestory therefore registers a fresh receiver.
        getContext().registerReceiver(mDownloadReceiver, downloadCompFilter);
        CustomDownloadApi.deleteExpireTask(getContext(), getCacheExpireTime());
    }

    /**
     * Double-checked locking. The unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * it.
     */
    private static void createInstance() {
        if (sInstance == null) {
            synchronized (DownloadFileManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadFileManager();
                }
            }
        }
    }

    /**
     * Creates the singleton eagerly so the receiver is listening before any download completes.
     */
    public static void init() {
        createInstance();
    }

    private boolean isSysDownload() {
        return mIsSysDownAvailable;
    }

    /**
     * 处理点击Apk广告应用
     *
     * @param context
     * @param url
     */
    public static void clickApkAd(Context context, String url, ZZAdEntity zzAdEntity) {
        // Runs before the async work because both nested runnables dereference sInstance.
        createInstance();
        // Resolving the redirect is done on a worker thread because ZZHttpRequestUtils.redirectUrl
        // takes the context and URL to resolve the link. The toast and enqueue then run on the
        // main thread.
        ThreadExecutorProxy.execute(new Runnable() {
            @Override
            public void run() {
                // step-1: 解析出下载重定向的链接
                String realUrl = ZZHttpRequestUtils.redirectUrl(context, url);

                // step-2: 在主线程中处理点击逻辑
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.show(context, "开始下载, 请稍后...");
                            boolean downloadFlag = sInstance.isSysDownload();
                            // Uses the resolved URL when redirectUrl returns text and otherwise
                            // the original URL. The title is empty when there is no entity, and
                            // true is passed for isSaveOldApk, which makes the system notification
                            // visible.
                            long downloadId =
                                    sInstance.addDownloadTaskForApk(context, downloadFlag,
                                            zzAdEntity != null ? zzAdEntity.getTitle() : "",
                                            TextUtils.isEmpty(realUrl) ? url : realUrl, true);
                            LogUtils.i("DSP", "<DSP下载>点击的广告成功, 将下载链接" + "[原始:" +
                                    url + ", 真实:" +
                                    realUrl + "]添加到" + (downloadFlag ? "系统" : "自带") + "下载任务中, 下载任务Id::" +
                                    "->" + downloadId + ".");
                            if (zzAdEntity != null) {
                                // A positive id means the task was queued. addDownloadTaskForApk
                                // returns -1 for an empty URL, and addDownloadTask also returns -1
                                // for an empty save path.
                                if (downloadId > 0) { // 插入到下载任务列表中
                                    StatisticsUtils.uploadAdStartDownload(context, zzAdEntity);
                                    AdAppInfoModel adAppInfoModel =
                                            AdAppInfoModel.conversionZZAdEntity(zzAdEntity);
                                    // The download method is stored so later queries and removals
                                    // go to the same backend that queued the task.
                                    if (adAppInfoModel != null) {
                                        adAppInfoModel.setDownloadMethod(
                                                downloadFlag ? AdAppInfoModel.DOWNLOAD_METHOD_SYS : AdAppInfoModel.DOWNLOAD_METHOD_APP);
                                    }
                                    // The record is keyed by downloadId because the completion
                                    // receiver and the status sweep find it only by that id plus
                                    // its method.
                                    AdAppInfoTable.getInstance().insertAdAppInfo(downloadId,
                                            adAppInfoModel);
                                } else {
                                    LogUtils.u("DSP", "<DSP下载>添加下载到下载任务列表失败, 下载ID:" + downloadId + ", " +
                                            "下载链接:" +
                                            zzAdEntity.getDownloadUrl());
                                    StatisticsUtils.uploadAdDownloadFaild(context, zzAdEntity);
                                }
                            }
                        } catch (Throwable tr) {
                            // Catches everything so a failure on the main thread only logs and
                            // never propagates out of the posted runnable.
                            LogUtils.u("DSP", "<DSP下载>点击下载广告应用异常, 下载链接[" + url + "].",
                                    tr);
                        }
                    }
                });
            }
        });
    }

    /**
     * @param title
     * @param downloadUrl
     * @return downloadId
     */
    private long addDownloadTaskForApk(Context context, boolean isSysDownload, String title,
                                       String downloadUrl, boolean isSaveOldApk) {
        // Queues an APK download into the APK cache directory and returns the backend's task id,
        // or -1 when the URL is empty.
        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载Apk文件失败, 下载链接为空.");
            return -1;
        }

        // get file save path
        String path = FileUtils.getApkCacheDirectory(getContext());
        // The folder is created only when a path exists. An empty path still reaches the backends,
        // and the system branch rejects it by returning -1.
        if (!TextUtils.isEmpty(path)) {
            FileUtils.createFolder(path);
        }

        // add download task
        if (isSysDownload) {
            // isSaveOldApk only reaches the system branch, where it controls notification
            // visibility. The custom branch always receives false.
            return addDownloadTask(title, downloadUrl,
                    "application/vnd.android.package-archive", path, isSaveOldApk);
        } else {
            return CustomDownloadApi.addDownloadTask(context, title, downloadUrl,
                    "application/vnd.android.package-archive", path, false);
        }
    }

    /**
     * Builds and enqueues a DownloadManager request and returns its id, or -1 when the URL or save
     * path is empty.
     */
    private long addDownloadTask(String title, String downloadUrl, String mimeType, String savePath,
                                 boolean isSaveOldApk) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath)) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>添加下载任务失败, 系统下载, 下载链接[" + downloadUrl
                    + "]或文件缓存目录["
                    + savePath + "]为空.");
            return -1;
        }

        long downApkId;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);    //设置文件类型
        }

        // A visible notification when isSaveOldApk is true, a hidden one otherwise.
        request.setNotificationVisibility(isSaveOldApk ? DownloadManager.Request.VISIBILITY_VISIBLE :
                DownloadManager.Request.VISIBILITY_HIDDEN);
        // An empty title falls back to a default label for both the title and the description.
        request.setTitle(!TextUtils.isEmpty(title) ? title : "下载");
        request.setDescription((TextUtils.isEmpty(title) ? "文件" : title) + "正在下载中...");
        request.setAllowedOverRoaming(false);   //漫游网络是否可以下载
        // setDestinationInExternalPublicDir expects a directory relative to external storage, so
        // the SD card prefix is cut from savePath. For example, <sdcard>/a/apk becomes /a/apk. The
        // file name is the decimal hashCode of the URL, which can be negative, such as -1234567.
        // The receiver later finds and replaces that name when renaming.
        request.setDestinationInExternalPublicDir(savePath.replace(SDCardUtils.getSDCardPath(),
                ""), String.valueOf(downloadUrl.hashCode()));    //设置文件存放目录

        // step-1: 开始下载
        downApkId = mDownloadManager.enqueue(request);

        // DownloadManager ids are positive, which is what callers test with downloadId > 0.
        return downApkId;
    }

    /**
     * 删除下载任务
     *
     * @param downloadId
     * @param isSysDownload
     */
    public static void removeDownloadTask(long downloadId, boolean isSysDownload) {
        // Removes a task from whichever backend queued it. Any error is logged and swallowed so
        // cleanup loops keep going.
        try {
            createInstance();

            if (isSysDownload) {
                // Null after onDestory. In that case the system task is left in place.
                if (sInstance.mDownloadManager != null) {
                    sInstance.mDownloadManager.remove(downloadId);
                }
            } else {
                CustomDownloadApi.removeDownload(getContext(), downloadId);
            }
        } catch (Throwable tr) {
            LogUtils.printStackTrace(tr);
        }
    }

    /**
     * Reads one task's id, URI, local path and status from either backend and returns null when no
     * row matches. The custom query reads with DownloadManager constants because those constants
     * are the same column names, "_id", "uri" and "status". Only the local path column differs.
     */
    private DownloadInfo queryDownloadTask(long downloadId, boolean isSysDownload) {
        Cursor cursor;
        if (isSysDownload) {
            // query download id status
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            //通过query查询下载状态,包括已完成、正在下载、下载失败等
            cursor = mDownloadManager.query(query);
        } else {
            cursor = CustomDownloadApi.queryDownloadTask(getContext(),
                    new String[] {"_id",
                            "uri", "down_cache_path"
                            , "status"}, " _id = ?",
                    new String[] {String.valueOf(downloadId)});
        }

        DownloadInfo downloadInfo = null;
        // Only the first row is read because the filter is on a single id.
        if (cursor != null && cursor.moveToNext()) {
            try {
                downloadInfo = new DownloadInfo();
                // The id is read as a string even though callers hold it as a long.
                downloadInfo.mDownloadId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                downloadInfo.mDownloadUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                downloadInfo.mLocalPath = cursor.getString(cursor.getColumnIndex(isSysDownload ?
                        DownloadManager.COLUMN_LOCAL_URI :
                        "down_cache_path"));
                // 去掉本地路径中的file://前缀
                if (!TextUtils.isEmpty(downloadInfo.mLocalPath) && downloadInfo.mLocalPath.indexOf
                        ("file://") >= 0) {
                    downloadInfo.mLocalPath = downloadInfo.mLocalPath.replace("file://", "");
                }
                downloadInfo.mStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } catch (Exception e) {
                // If reading a column fails, the partly filled object is still returned, so
                // callers must allow null fields. The cursor is closed in finally, and the else
                // branch also closes a cursor that has no rows.
                LogUtils.printStackTrace(e);
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return downloadInfo;
    }

    /**
     * Inner class so it can use queryDownloadTask and mDownloadManager. It runs the whole
     * completion path on the broadcast thread: look up the record, validate the APK, then either
     * clean up or rename, update, report and install.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("DSP", "<DSP下载> 下载完成广播: android.intent.action.DOWNLOAD_COMPLETE");
            String action = intent.getAction();
            // Only completion is handled. The notification-click branch below does nothing.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { // 下载完成广播
                // extra_download_id:DownloadManager.COLUMN_ID
                long downloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default when the extra is missing, so such broadcasts are ignored.
                if (downloadId <= 0) {
                    return;
                }
                // When the custom downloader sets this flag, the task is queried and removed
                // through CustomDownloadApi and matched against DOWNLOAD_METHOD_APP records.
                // Without the flag, the broadcast is treated as coming from the system
                // DownloadManager.
                boolean isRefreshApp =
                        intent.getBooleanExtra("extra_app_download_flag", false);

                // 判断下载状态
                DownloadInfo downloadInfo = queryDownloadTask(downloadId, !isRefreshApp);

                // 处理下载完成
                AdAppInfoModel condition = new AdAppInfoModel();
                condition.setDownloadId(downloadId);
                condition.setDownloadMethod(isRefreshApp ? AdAppInfoModel.DOWNLOAD_METHOD_APP : AdAppInfoModel.DOWNLOAD_METHOD_SYS);
                List<AdAppInfoModel> adAppInfoList = AdAppInfoTable.getInstance().queryAdAppInfo
                        (condition);
                AdAppInfoModel adAppInfo =
                        (adAppInfoList != null && !adAppInfoList.isEmpty()) ?
                                adAppInfoList.get(0) :
                                null;
                // No matching record means the download was not queued by clickApkAd for this
                // backend, so the broadcast is left alone.
                if (adAppInfo == null) {
                    return;
                }

                // AppUtils.isApkFileComplete returns the package name of the downloaded file. An
                // empty result is treated as a failed download, including when no task or path was
                // found.
                String packageName =
                        AppUtils.isApkFileComplete(context, downloadInfo != null ? downloadInfo.mLocalPath : null);

                // 记录下载链接对应的包名
                if (!mapOpen.containsKey(adAppInfo.getDownloadUrl())) {
                    // Only the first package name seen for a URL is kept, even when it is empty.
                    // Later downloads of the same link do not overwrite it.
                    mapOpen.put(adAppInfo.getDownloadUrl(), packageName);
                }

                // Failure path: report, delete the record, delete the file and remove the task, so
                // nothing from this download is left behind.
                if (TextUtils.isEmpty(packageName)) {
                    // 上报下载失败
                    StatisticsUtils.uploadAdDownloadFaild(context,
                            adAppInfo.getZZAdEntity());

                    //删除数据库信息
                    AdAppInfoTable.getInstance().deleteAdAppInfo(adAppInfo.getId());

                    // 删除无效的apk文件
                    if (downloadInfo != null) {
                        FileUtils.deleteFile(downloadInfo.mLocalPath);
                        LogUtils.u("DSP", "<DSP下载>下载Apk文件失败, " + (isRefreshApp ? "自带下载" :
                                "系统下载") + ", " +
                                "下载的应用包名::->" + packageName + ", 下载状态:" +
                                ((downloadInfo.mStatus == DownloadManager.STATUS_SUCCESSFUL) ?
                                        "成功" : "失败[" +
                                        downloadInfo.mStatus + "]") + ", " +
                                "下载链接:" + downloadInfo.mDownloadUrl + ", 本地路径:" + downloadInfo.mLocalPath);
                    } else {
                        LogUtils.u("DSP", "<DSP下载>下载Apk文件失败, " + (isRefreshApp ? "自带下载" :
                                "系统下载") +
                                ", 通过下载Id[" + downloadId + "]获取下载任务对象为空.");
                    }

                    // 删除下载任务
                    removeDownloadTask(downloadId, !isRefreshApp);

                    // Stops here so the rename and install below never run without a package name.
                    return;
                }
                // Set on the in-memory record so the new file name below can use it.
                adAppInfo.setPackageName(packageName);

                // 对Apk文件改名
                String oldPath = downloadInfo.mLocalPath;
                // Renames the file from the URL hash to the hash of "<dspId>_<packageName>". For a
                // path ending in -1234567 with dspId 3 and package p, the tail becomes the decimal
                // hashCode of "3_p". Later downloads of the same app from the same DSP therefore
                // land on the same file name.
                String newPath = downloadInfo.mLocalPath.replace(String.valueOf(downloadInfo.mDownloadUrl.hashCode()),
                        String.valueOf((adAppInfo.getDspId() + "_" + adAppInfo.getPackageName()).hashCode()));
                if (!oldPath.equals(newPath)) {
                    // An older file already at the target is deleted first so the rename can take
                    // its place.
                    FileUtils.deleteFile(newPath);
                    FileUtils.renameToNewFile(oldPath, newPath);
                }

                // update record
                AdAppInfoModel value = new AdAppInfoModel();
                value.setId(adAppInfo.getId());
                value.setDownloadId(downloadId);
                value.setPackageName(packageName);
                // The record now points at the renamed file, and the MD5 of that file is what
                // installAd later compares with the installed app.
                value.setApkFileDir(newPath);
                value.setApkFileMD5(FileUtils.getMD5(newPath));
                value.setDownloadCompTime(System.currentTimeMillis());
                // The prompt count resets to zero and the last-prompt time is set to the
                // completion time. The 4-hour reminder interval in installAd therefore counts from
                // the moment the download finished.
                value.setShowInstallCount(0);
                value.setShowInstallTime(value.getDownloadCompTime());
                AdAppInfoTable.getInstance().updateAdAppInfo(value);

                // 删除应用重复版本的数据库记录信息
                AdAppInfoTable.getInstance().deleteOldAdAppInfo(adAppInfo.getDspId(), packageName,
                        downloadId);

                // 上报下载完成
                StatisticsUtils.uploadAdDownloadSuccess(context,
                        adAppInfo.getZZAdEntity());

                // 开始安装
                StatisticsUtils.uploadAdStartInstalled(context,
                        adAppInfo.getZZAdEntity(), true);
                // Reports the install start first, then reports a failure only when installApk
                // returns false.
                boolean isFailed = !AppUtils.installApk(context, newPath);
                if (isFailed) {
                    StatisticsUtils.uploadAdInstallFaild(getContext(),
                            adAppInfo.getZZAdEntity());
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) { // 下载通知栏点击广播

            }
        }
    }

    /**
     * Snapshot of one task row built by queryDownloadTask. mStatus holds the backend's status
     * value, which callers compare with DownloadManager.STATUS_* constants.
     */
    public class DownloadInfo {
        /**
         * 下载的URL
         */
        public String mDownloadUrl;
        /**
         * 下载任务ID
         */
        public String mDownloadId;
        /**
         * 文件保存的本地路径
         */
        public String mLocalPath;
        /**
         * 当前下载任务状态
         */
        public int mStatus;
    }


    /**
     * Unregisters the receiver and drops the singleton. A later static call builds and registers a
     * new one.
     */
    public void onDestory() {
        getContext().unregisterReceiver(mDownloadReceiver);
        mDownloadReceiver = null;
        sInstance = null;
        mDownloadManager = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // check download app status method
    ///////////////////////////////////////////////////////////////////////////

    public static void checkAdAppStatus() {
        // Sweeps every stored ad record on a background thread and returns at once when the
        // network is down. Invalid records are dropped. For installed apps, the task and file are
        // cleared, and the record is removed if the app is gone. Completion or failure of
        // unfinished tasks is recorded, and installAd runs for completed ones. Deletions are
        // collected and applied in one batch.
        createInstance();

        // The check runs on the caller's thread before any work is posted.
        if (!NetworkUtils.isNetworkOK(getContext())) {
            return;
        }

        ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                List<AdAppInfoModel> adAppInfoList =
                        AdAppInfoTable.getInstance().queryAdAppInfo(null);
                // Nothing to reconcile when the table is empty or the query fails.
                if (adAppInfoList == null || adAppInfoList.isEmpty()) {
                    return;
                }

                try {
                    // One timestamp is shared by every record finished in this pass.
                    long thisTime = System.currentTimeMillis();
                    List<Integer> deleteIdList = new ArrayList<>();
                    for (AdAppInfoModel adAppInfo : adAppInfoList) {
                        if (adAppInfo == null) {
                            continue;
                        }

                        // A record without a URL or a positive task id can never be matched to a
                        // task, so it is scheduled for deletion.
                        if (TextUtils.isEmpty(adAppInfo.getDownloadUrl()) ||
                                adAppInfo.getDownloadId() <= 0) {
                            deleteIdList.add(adAppInfo.getId());
                            LogUtils.u("DSP", "<DSP下载>广告应用信息DB中的应用下载链接["
                                    + adAppInfo.getDownloadUrl() + "]或下载ID[" + adAppInfo.getDownloadId() +
                                    "]为空.");
                            continue;
                        }
                        // already installed, clean up task and apk file
                        if (adAppInfo.getInstallTime() > 0) {
                            // Any method other than DOWNLOAD_METHOD_APP is removed through the
                            // system backend.
                            removeDownloadTask(adAppInfo.getDownloadId(),
                                    adAppInfo.getDownloadMethod() != AdAppInfoModel.DOWNLOAD_METHOD_APP);
                            FileUtils.deleteFile(adAppInfo.getApkFileDir());

                            // if not exist app, then remove data to db
                            if (!AppUtils.isAppExist(getContext(), adAppInfo.getPackageName())) {
                                deleteIdList.add(adAppInfo.getId());
                            }
                            continue;
                        }

                        // new status to check && take apk package name is empty to check
                        DownloadInfo downloadInfo = sInstance.queryDownloadTask(adAppInfo.getDownloadId(),
                                adAppInfo.getDownloadMethod() == AdAppInfoModel.DOWNLOAD_METHOD_SYS);
                        // Backfills the package name from the APK on disk, using the task's local
                        // path when no path is stored. An incomplete file leaves it empty.
                        if (TextUtils.isEmpty(adAppInfo.getPackageName())) {
                            if (TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
                                adAppInfo.setApkFileDir(downloadInfo != null ? downloadInfo.mLocalPath
                                        : null);
                            }
                            adAppInfo.setPackageName(AppUtils.isApkFileComplete(getContext(),
                                    adAppInfo.getApkFileDir()));
                        }

                        boolean isControl = false;
                        // Only a successful task can lead to recording completion or installing.
                        if (downloadInfo != null &&
                                downloadInfo.mStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            // 修正Apk文件名
                            if (!TextUtils.isEmpty(downloadInfo.mLocalPath) &&
                                    !TextUtils.isEmpty(downloadInfo.mDownloadUrl) &&
                                    downloadInfo.mLocalPath.equals(String.valueOf(downloadInfo
                                            .mDownloadUrl.hashCode()))) {
                                String oldPath = downloadInfo.mLocalPath;
                                String newPath = downloadInfo.mLocalPath.replace(String.valueOf
                                        (downloadInfo.mDownloadUrl.hashCode()),
                                        String.valueOf((adAppInfo.getDspId() + "_" + adAppInfo.getPackageName()).hashCode()));
                                // Uses the same rename rule as the receiver, and the record's path
                                // follows the file.
                                if (!oldPath.equals(newPath)) {
                                    FileUtils.deleteFile(newPath);
                                    FileUtils.renameToNewFile(oldPath, newPath);

                                    adAppInfo.setApkFileDir(newPath);
                                }
                            }

                            // Completion is recorded once, when no completion time exists yet.
                            // isControl marks a completion found in this pass and is passed to
                            // installAd, which forwards it to the install-start report.
                            if (adAppInfo.getDownloadCompTime() <= 0) { // download comp record
                                AdAppInfoModel value = new AdAppInfoModel();
                                value.setId(adAppInfo.getId());
                                value.setPackageName(adAppInfo.getPackageName());
                                value.setDownloadUrl(adAppInfo.getDownloadUrl());
                                value.setDownloadCompTime(thisTime);
                                if (!TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
                                    value.setApkFileDir(adAppInfo.getApkFileDir());
                                    value.setApkFileMD5(FileUtils.getMD5(adAppInfo.getApkFileDir()));
                                    adAppInfo.setApkFileMD5(value.getApkFileMD5());
                                }
                                AdAppInfoTable.getInstance().updateAdAppInfo(value);
                                adAppInfo.setDownloadCompTime(thisTime);
                                isControl = true;
                                // report download comp status
                                StatisticsUtils.uploadAdDownloadSuccess(getContext(),
                                        adAppInfo.getZZAdEntity());
                            }
                        } else if (downloadInfo != null &&
                                (downloadInfo.mStatus == DownloadManager.STATUS_FAILED)) { // task to delete

                            // remove task
                            deleteIdList.add(adAppInfo.getId());

                            // For a failed task, the record, task and file are all removed and a
                            // failure is reported. continue skips the install step.
                            removeDownloadTask(adAppInfo.getDownloadId(),
                                    adAppInfo.getDownloadMethod() != AdAppInfoModel.DOWNLOAD_METHOD_APP);
                            FileUtils.deleteFile(adAppInfo.getApkFileDir());

                            // report download failure
                            StatisticsUtils.uploadAdDownloadFaild(getContext(),
                                    adAppInfo.getZZAdEntity());
                            continue;
                        }

                        // install handle
                        if (adAppInfo.getDownloadCompTime() > 0) {
                            // installAd returns true when the record should be dropped: the entity
                            // or path is missing, the prompt cap is reached, or the APK is
                            // incomplete.
                            if (installAd(getContext(),
                                    adAppInfo, isControl)) {
                                // delete current record
                                deleteIdList.add(adAppInfo.getId());
                            }
                        }
                    }

                    // Deletion happens after the loop so the rows are removed in one call.
                    if (!deleteIdList.isEmpty()) {
                        AdAppInfoTable.getInstance().deleteAdAppInfo(deleteIdList);
                    }
                } catch (Throwable tr) {
                    LogUtils.u("DSP", "<DSP下载>检查应用状态异常.", tr);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // install reminder method
    ///////////////////////////////////////////////////////////////////////////

    private static final long COMMON_INSTALL_INTERVAL_TIME = 4 * 60 * 60 * 1000;

    /**
     * At most five install prompts per record. Prompts are spaced by COMMON_INSTALL_INTERVAL_TIME,
     * 4*60*60*1000 = 14,400,000 ms, or 4 hours.
     */
    private static final int COMMON_INSTALL_COUNT = 5;

    /**
     * Runs at most once every 10 minutes. The last run time is kept in memory and in preferences,
     * so the limit also holds across process restarts. Each pass prompts installation for every
     * installable record and deletes those installAd marks for removal.
     */
    public static void handleInstallReminder() {
        try {
            createInstance();

            // 10*60*1000 = 600,000 ms between passes.
            long intervalTime = 10 * 60 * 1000;
            // Loaded from preferences only while the field is still zero. After that the in-memory
            // value is used.
            if (sInstance.mHandleInstallTime <= 0) {
                sInstance.mHandleInstallTime =
                        PreferencesManager.getInstance().getLongValue(
                                "last_load_handle_install_time", 0L);
            }
            LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 当前时间:" + DateUtils.timeToData(
                    System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss") + "-------上次处理时间[" +
                    +sInstance.mHandleInstallTime +
                    "]:" + DateUtils.timeToData(sInstance.mHandleInstallTime,
                    "yyyy-MM-dd HH:mm:ss"));

            // 时间未到, 不执行安装提醒流程
            if (!DateUtils.isTimeOut(sInstance.mHandleInstallTime, intervalTime)) {
                // Returns while DateUtils.isTimeOut reports that the interval since the last pass
                // has not yet passed.
                LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 未达到处理间隔时长.");
                return;
            }

            // The pass time is recorded on the worker thread before the query runs, so a pass that
            // finds nothing still counts toward the interval.
            ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // 记录处理时间
                    sInstance.mHandleInstallTime = System.currentTimeMillis();
                    PreferencesManager.getInstance().putLongValue(
                            "last_load_handle_install_time", sInstance.mHandleInstallTime);
                    LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>处理安装提醒流程, 开始处理, 当前时间:" +
                            DateUtils.timeToData(System
                                    .currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                            + "-----记录处理时间[" +
                            +sInstance.mHandleInstallTime +
                            "]:" + DateUtils.timeToData(sInstance.mHandleInstallTime,
                            "yyyy-MM-dd HH:mm:ss"));

                    // 查询出可安装的应用, 展示给用户
                    List<AdAppInfoModel> adAppInfoList =
                            AdAppInfoTable.getInstance().queryCanInstalledAppInfo();
                    LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>显示安装引导页, 从数据库中查询出的可安装应用数量::->" + (adAppInfoList != null ?
                            adAppInfoList.size() : -1));
                    // An empty or failed query ends the pass with the new time already saved.
                    if (adAppInfoList == null || adAppInfoList.isEmpty()) {
                        return;
                    }
                    List<Integer> deleteIdList = new ArrayList<>();
                    for (AdAppInfoModel adAppInfo : adAppInfoList) {
                        // false is passed as the isSysDown argument, so every prompt from this
                        // path reports the install start with that flag.
                        boolean isInstallLayerReminder =
                                installAd(getContext(), adAppInfo, false);
                        if (isInstallLayerReminder) {
                            deleteIdList.add(adAppInfo.getId());
                        }
                    }

                    // Records marked for removal are deleted together after all prompts.
                    if (!deleteIdList.isEmpty()) {
                        AdAppInfoTable.getInstance().deleteAdAppInfo(deleteIdList);
                    }
                }
            });
        } catch (Throwable tr) {
            LogUtils.e("DSP", "<DSP轮询>处理安装提醒业务异常.", tr);
        }
    }

    /**
     * Attempts one install prompt for a record and returns true when the caller should delete the
     * record. It returns false when the prompt is still throttled, when the app is already
     * installed with a matching APK, after a prompt, or on an exception.
     */
    private static boolean installAd(Context context, AdAppInfoModel adAppInfo,
                                     boolean isSysDown) {
        ZZAdEntity adEntity = adAppInfo != null ? adAppInfo.getZZAdEntity() : null;
        // Without an ad entity or an APK path nothing can be shown or reported, so the record is
        // marked for deletion.
        if (adEntity == null ||
                TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
            LogUtils.e("DSP", "<DSP轮询>安装广告应用流程, 广告信息[" + adAppInfo + "]对象或Apk目录[" + (adAppInfo != null
                    ? adAppInfo.getApkFileDir() :
                    null) + "]为空.");
            return true;
        }
        // The prompt is throttled to once per 4 hours from the last prompt time, which starts at
        // the download completion time.
        boolean timeOut = DateUtils.isTimeOut(adAppInfo.getShowInstallTime(), COMMON_INSTALL_INTERVAL_TIME);
        if (!timeOut) {
            LogUtils.d("DSP_DOWNLOAD", "<DSP轮询>安装广告应用流程, 未达到安装提醒时间间隔, 当前时间:" + DateUtils
                    .timeToData(System
                                    .currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss") + "-----上次安装提醒时间["
                    + adAppInfo.getShowInstallTime() +
                    "]:" + DateUtils.timeToData(adAppInfo.getShowInstallTime(), "yyyy-MM-dd HH:mm:ss"));
            return false;
        }

        try {
            // The app counts as installed from this APK only when the installed package's MD5
            // equals the MD5 stored for the downloaded file.
            String md5 = AppUtils.getAppMD5(context, adAppInfo.getPackageName());
            if (!TextUtils.isEmpty(md5) && md5.equals(adAppInfo.getApkFileMD5())) {
                // report install success.
                if (adAppInfo.getInstallTime() <= 0) {
                    // Install success is recorded and reported only once, when no install time is
                    // stored yet. The record is kept, and checkAdAppStatus deletes it after the
                    // app is uninstalled.
                    AdAppInfoModel value = new AdAppInfoModel();
                    value.setId(adAppInfo.getId());
                    value.setInstallTime(System.currentTimeMillis());
                    AdAppInfoTable.getInstance().updateAdAppInfo(value);

                    // 上报安装成功消息
                    StatisticsUtils.uploadAdInstallSuccess(context, adEntity);
                }

                // remove task
                FileUtils.deleteFile(adAppInfo.getApkFileDir());

                LogUtils.d("DSP", "<DSP轮询>安装广告应用流程, 应用已经安装, Apk文件MD5值[" + md5 + "], 广告信息::->" + adEntity
                        .toString());
                return false;
            }
            // if install count >= 5 skip
            if (adAppInfo.getShowInstallCount() >= COMMON_INSTALL_COUNT) {
                // After five prompts the file is deleted, the skipped install is reported, and the
                // record is marked for removal.
                FileUtils.deleteFile(adAppInfo.getApkFileDir());

                // report install loss to server
                StatisticsUtils.uploadIgnoreInstall(context, adEntity);

                LogUtils.w("DSP", "<DSP轮询>安装广告应用流程, 安装提醒次数[" + adAppInfo.getShowInstallCount()
                        + "]已经超过指定次数[" + COMMON_INSTALL_COUNT + "], 广告信息::->" + adEntity.toString());
                return true;
            }

            // if apk is incomplete, remove apk file
            String apkFileComplete = AppUtils.isApkFileComplete(context,
                    adAppInfo.getApkFileDir());
            // An APK that no longer yields a package name is deleted, and its record is dropped.
            if (TextUtils.isEmpty(apkFileComplete)) {
                FileUtils.deleteFile(adAppInfo.getApkFileDir());
                LogUtils.e("DSP", "<DSP轮询>安装广告应用流程, Apk包不完整["
                        + adAppInfo.getApkFileDir() + "], 广告信息::->"
                        + adEntity.toString());
                return true;
            }

            // fill package name if empty
            if (TextUtils.isEmpty(adEntity.getPackageName())) {
                // The package name read from the APK fills the entity only when the entity has
                // none.
                adEntity.setPackageName(apkFileComplete);
            }

            // install apk
            boolean isFailed = !AppUtils.installApk(context, adAppInfo.getApkFileDir());

            // update install date
            AdAppInfoModel value = new AdAppInfoModel();
            value.setId(adAppInfo.getId());
            // Each prompt increments the count and resets the timer, so with count 4 this prompt
            // makes it 5 and the next eligible pass hits the cap.
            value.setShowInstallCount(adAppInfo.getShowInstallCount() + 1);
            value.setShowInstallTime(System.currentTimeMillis());
            AdAppInfoTable.getInstance().updateAdAppInfo(value);

            // 开始安装
            StatisticsUtils.uploadAdStartInstalled(context, adEntity, isSysDown);
            if (isFailed) {
                StatisticsUtils.uploadAdInstallFaild(context, adEntity);
            }
        } catch (Throwable tr) {
            LogUtils.e("DSP", "<DSP轮询>安装广告应用异常.", tr);
        }
        // Also reached after a normal prompt. Exceptions are logged and keep the record for a
        // later pass.
        return false;
    }

    /**
     * All system services and receivers use the context held by DspAdManager.
     */
    private static Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 3*24*60*60*1000 = 259,200,000 ms, or three days, which fits in int before widening to long.
     * Used to expire old custom download tasks.
     */
    public static long getCacheExpireTime() {
        return 3 * 24 * 60 * 60 * 1000;
    }
}
