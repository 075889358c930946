/*
 * Runs a single, process-wide queue of ad downloads. Requests are stored as rows through
 * DownloadTable, and an in-memory map keyed by download id mirrors those rows. Entry points that
 * need the singleton create it lazily, change rows and then call updateDownloadTask, which raises
 * a pending flag and starts one background UpdateThread if none is running and the network is
 * available. Each pass of that thread trims finished rows, deletes invalid rows, merges or inserts
 * the others into the map and lets each DownloadInfo start itself, drops map entries whose rows
 * are gone, and refreshes notifications. When nothing is pending the thread exits, and if a task
 * asked for a retry it sets an alarm whose broadcast goes to the receiver registered in the
 * constructor.
 */
package com.android.sdk.ad.dsp.framework.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;
import com.android.sdk.ad.dsp.framework.downloads.db.DownloadTable;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DownloadManager {

  /**
   * Created once by createInstance. Methods that read the singleton call createInstance first, so
   * they do not depend on init having run.
   */
  private static DownloadManager sInstance;

  /**
   * Each status is a separate bit. resumeDownload and restartDownload compare these with the
   * result of DownloadInfo.translateStatus applied to the stored raw status.
   */
  public static final int STATUS_PENDING = 1 << 0;
  public static final int STATUS_RUNNING = 1 << 1;
  public static final int STATUS_PAUSED = 1 << 2;
  public static final int STATUS_SUCCESSFUL = 1 << 3;
  public static final int STATUS_FAILED = 1 << 4;

  private SystemFacade mSystemFacade;

  private Context mContext;

  /**
   * Set by updateDownloadTask and cleared by UpdateThread at the start of each pass, both while
   * holding this instance's monitor. A request that arrives during a pass makes the running thread
   * do one more pass instead of starting a second thread.
   */
  private boolean mPendingUpdate;

  /**
   * updateDownloadTask fills this only when it is null. The thread clears it itself, under the
   * same monitor, just before it returns.
   */
  private UpdateThread mUpdateThread;

  private DownloadReceiver mDownloadReceiver;

  /**
   * Rebuilt from the table on construction and reconciled with it by each update pass.
   * synchronizedMap makes single calls atomic. Iteration and multi-step work lock the map itself,
   * as resetDownloadTaskInfo and getRunningTaskCount do.
   */
  private Map<Long, DownloadInfo> mDownloadInfoMap;

  private DownloadNotification mNotifier;

  private DownloadManager(final Context context) {
    this.mContext = context;
    // Order matters here. The facade must exist before the notifier and the notification cancel
    // use it, and the map must be created before resetDownloadTaskInfo, which locks on it.
    mSystemFacade = new RealSystemFacade(mContext);
    mNotifier = new DownloadNotification(mContext, mSystemFacade);
    // 清理当前所有状态的广告下载通知
    cancelAllDownloadNotifications();
    // 重设当前内存数据
    mDownloadInfoMap = Collections.synchronizedMap(new HashMap<Long, DownloadInfo>());
    // Only fills the map and starts nothing. Tasks are started later, when an update pass calls
    // startIfReady.
    resetDownloadTaskInfo();
    // 注册下载的广播接受者
    try {
      mDownloadReceiver = new DownloadReceiver();
      IntentFilter intentFilter = new IntentFilter();
      // The wake-up action is the one scheduleAlarm broadcasts, so the retry alarm reaches this
      // receiver. A registration failure is only logged and the manager is still built.
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      intentFilter.addAction("android.intent.action.DOWNLOAD_WAKEUP");
      intentFilter.addAction("android.intent.action.DOWNLOAD_OPEN");
      intentFilter.addAction("android.intent.action.DOWNLOAD_LIST");
      intentFilter.addAction("android.intent.action.DOWNLOAD_HIDE");
      mContext.registerReceiver(mDownloadReceiver, intentFilter);
    } catch (Throwable e) {
      LogUtils.printStackTrace(e);
    }
  }

  /**
   * The outer test skips the lock once the instance exists. The inner test stops two racing
   * callers from both constructing it. The first caller's context is kept for the life of the
   * instance.
   */
  private static void createInstance(final Context context) {
    if (sInstance == null) {
      synchronized (DownloadManager.class) {
        if (sInstance == null) {
          sInstance = new DownloadManager(context);
        }
      }
    }
  }

  /**
   * Builds the singleton early. Later calls have no effect.
   */
  public static void init(final Context context) {
    createInstance(context);
  }


  /*-------------------------------import and out define--------------------------------*/
  /***
   * This class contains all the information necessary to request a new
   * download. The URI is the only required parameter.
   *
   * 封装广告对象相关请求信息结构.
   */
  public static class Request {
    /**
     * bit flag for {@link #setAllowedNetworkTypes} corresponding to
     * ConnectivityManager.TYPE_MOBILE.
     */
    public final static int NETWORK_MOBILE = 1 << 0;

    /**
     * bit flag for {@link #setAllowedNetworkTypes} corresponding to
     * ConnectivityManager.TYPE_WIFI.
     */
    public final static int NETWORK_WIFI = 1 << 1;

    /**
     * the URL to download广告下载地址
     */
    public Uri mUri;

    /**
     * application id
     */
    public String mAppId;

    /**
     * package name
     */
    public String mPkgName;

    /**
     * 请求头信息
     */
    public JSONObject mRequestHeaders;

    /**
     * the title to be displayed in the notification通知名称
     */
    public CharSequence mTitle;

    /**
     * the description to be displayed in the notification通知描述
     */
    public CharSequence mDescription;


    /**
     * the name of file to store the download in广告下载缓存地址(apk文件)
     */
    public String mDownCachePath = null;

    /**
     * the MIME content type of the广告下载类型
     */
    public String mMimeType;

    /**
     * Whether a running download should be displayed in notification.
     */
    public boolean mShowNotification = true;

    /**
     * can take any of the following values: NETWORK_MOBILE,
     * NETWORK_WIFI
     */
    public int mAllowedNetworkTypes = ~0; // default to all network types allowed

    /**
     * if the download is roaming network
     */
    public boolean mRoamingAllowed = true;

    /**
     * the local path of icon
     */
    public Uri mIconUri;

    /**
     * 是否发送独立的广于通知的标识
     */
    public boolean mIsShowIndependentNotification = false;

    public Request(Uri mUri) {
      if (mUri == null) {
        throw new NullPointerException();
      }
      String scheme = mUri.getScheme();
      if (TextUtils.isEmpty(scheme) || (!scheme.equalsIgnoreCase("http") && !"https".equalsIgnoreCase(scheme))) {
        throw new IllegalArgumentException("Can only download HTTP URIs: " + mUri);
      }
      this.mUri = mUri;
    }

    /**
     * Set the title of this download, to be displayed in notifications (if
     * enabled).
     */
    public Request setTitle(CharSequence title) {
      this.mTitle = title;
      return this;
    }

    /**
     * Set a description of this download, to be displayed in notifications
     * (if enabled)
     */
    public Request setDescription(CharSequence description) {
      this.mDescription = description;
      return this;
    }

    /*
     * Set the cache path for the downloan files
     */
    public Request setDownCachePath(String downCachePath) {
      // An empty string is rejected like null, both with NullPointerException, so the path stays
      // null unless a non-empty one is given.
      if (TextUtils.isEmpty(downCachePath)) {
        throw new NullPointerException("downCachePath cannot be null");
      }
      this.mDownCachePath = downCachePath;
      return this;
    }

    /**
     * Set the MIME content type of this download.
     */
    public Request setMimeType(String mimeType) {
      this.mMimeType = mimeType;
      return this;
    }

    /**
     * Control whether a system notification is posted by the download
     * manager while this download is running. By default, a notification is
     * shown.
     */
    public Request setShowRunningNotification(boolean show) {
      this.mShowNotification = show;
      return this;
    }

    /**
     * Restrict the types of networks over which this download may proceed.
     * By default, all network types are allowed.
     *
     * @param flags any combination of the NETWORK_* bit flags.
     */
    public Request setAllowedNetworkTypes(int flags) {
      this.mAllowedNetworkTypes = flags;
      return this;
    }

    /**
     * Set if this download is to be roaming network
     *
     * @param allowed if be allowed over roaming network
     */
    public Request setAllowedOverRoaming(boolean allowed) {
      this.mRoamingAllowed = allowed;
      return this;
    }

    /**
     * 设置是否发送独立的广于通知
     *
     * @param isShowIndependentNotification
     * @return
     */
    public Request setShowIndependentNotification(final boolean isShowIndependentNotification) {
      this.mIsShowIndependentNotification = isShowIndependentNotification;
      return this;
    }

    /**
     * Set an HTTP header to be used with the request.
     *
     * @param header the header name.
     * @param value  the header value.
     * @return this object.
     */
    public synchronized Request addRequestHeader(final String header, String value) {
      // Names containing ':' are refused, and a null value is stored as an empty string. All
      // headers go into one JSONObject created on first use, so adding the same name twice keeps
      // only the last value. The method is synchronized on the request, so concurrent calls do not
      // race to create that object.
      if (header == null) {
        throw new NullPointerException("header cannot be null");
      }
      if (header.contains(":")) {
        throw new IllegalArgumentException("header may not contain ':'");
      }
      if (value == null) {
        value = "";
      }
      if (mRequestHeaders == null) {
        mRequestHeaders = new JSONObject();
      }
      try {
        mRequestHeaders.put(header, value);
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
      return this;
    }
  }


  /*----------------------------------------Method Groups--------------------------------------*/

  /**
   * 清除当前下载缓存信息
   * <p>
   * 1、移除当前内存数据
   * 2、从DB中重新加载下载任务
   */
  private void resetDownloadTaskInfo() {
    // Holding the map lock for the whole reload keeps other callers from seeing a half-filled map.
    // Each entry gets the shared facade before it is stored. Rows that DownloadTable cannot turn
    // into a DownloadInfo are skipped. If reading fails midway, the entries loaded so far remain
    // and the cursor is still closed.
    synchronized (mDownloadInfoMap) {
      mDownloadInfoMap.clear();
      Cursor cursor = DownloadTable.queryDownloadTaskForCursor(mContext);
      if (cursor != null) {
        try {
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            DownloadInfo downloadInfo = DownloadTable.queryDownloadTask(cursor);
            if (downloadInfo != null) {
              downloadInfo.mSystemFacade = mSystemFacade;
              mDownloadInfoMap.put(downloadInfo.mDownId, downloadInfo);
            }
            cursor.moveToNext();
          }
        } catch (Throwable ex) {
          LogUtils.printStackTrace(ex);
        } finally {
          cursor.close();
        }
      }
    }
  }

  /**
   * 根据Url、获取最新的下载信息
   *
   * @param context
   * @param url
   * @return
   */
  public static DownloadInfo getDownloadInfo(final Context context, final String url) {
    // An empty URL returns null without creating the singleton. The text is parsed into a Uri and
    // converted back to a string, so the lookup uses the Uri's string form. The result comes from
    // the table through queryDownloadInfo, not from the in-memory map.
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    createInstance(context);
    return queryDownloadInfo(context, sInstance.mSystemFacade, StringUtils.toString(Uri.parse(url)));
  }

  /**
   * 统计内存中正在运行的下载任务数
   */
  public static int getRunningTaskCount(final Context context) {
    // Copies the values while holding the map lock and counts the entries whose raw status equals
    // 192. An empty map returns 0.
    createInstance(context);

    synchronized (sInstance.mDownloadInfoMap) {
      int count = 0;
      List<DownloadInfo> downloadInfos = new ArrayList<>(sInstance.mDownloadInfoMap.values());
      if (downloadInfos.isEmpty()) {
        return 0;
      }
      for (DownloadInfo downloadInfo : downloadInfos) {
        if (downloadInfo.mStatus == 192) {
          count++;
        }
      }
      LogUtils.d("DSP_DOWNLOAD", "DownloadListManager.getRunningTaskCount(" + count + ")");
      return count;
    }
  }

  /**
   * 根据下载ID获取下载包名
   *
   * @param context
   * @param downId
   * @return
   */
  public static String getDownloadPackageName(final Context context, final long downId) {
    // Reads only the in-memory map, so a row added by enqueue is not found until an update pass
    // has inserted it. Unknown ids return null.
    createInstance(context);
    if (sInstance.mDownloadInfoMap != null && sInstance.mDownloadInfoMap.containsKey(downId)) {
      final DownloadInfo downloadInfo = sInstance.mDownloadInfoMap.get(downId);
      if (downloadInfo != null) {
        return downloadInfo.mAppPkgName;
      }
    }
    return null;
  }

  /**
   * Start a download with given request parameters. The downloading occurs
   * asynchronously. The download will be remotely enqueued.
   *
   * @param context
   * @param request content:详见Request类中相关定义
   * @return the ID of download task if succeeds, otherwise -1.
   */
  public static long enqueue(final Context context, final Request request) {
    // Returns -1 if the insert throws. If the insert succeeds but the update trigger throws,
    // downId already holds the new id and is returned. After a successful insert, the trigger lets
    // a background pass pick the new row up and start it.
    long downId = -1;
    try {
      downId = DownloadTable.insertDownloadTask(context, request);
      updateDownloadTask(context);
      LogUtils.d("DSP_DOWNLOAD", "<DSP下载>添加下载任务[" + (request != null ? request.mUri : "-null-") + "]成功, 下载任务Id[" + downId + "].");
    } catch (Throwable ex) {
      LogUtils.e("DSP_DOWNLOAD", "<DSP下载>添加下载任务[" + (request != null ? request.mUri : "-null-") + "]异常.", ex);
    }
    return downId;
  }

  /**
   * Cancel downloads and remove them from the download manager.
   *
   * @param context 上下文
   * @param ids     下载任务ID
   * @return the number of downloads actually removed
   * @throws IllegalArgumentException if no IDs were provided
   */
  public static int remove(final Context context, final long... ids) {
    // A null or empty id list throws. Otherwise the count comes straight from DownloadTable. Only
    // rows are deleted here; the matching map entries, cache files and notifications are dropped
    // by deleteDownload in a later update pass that no longer finds those rows.
    if (ids == null || ids.length == 0) {
      throw new IllegalArgumentException("input param 'ids' can't be null");
    }
    return DownloadTable.deleteDownloadTaskForId(context, ids);
  }

  /*
   * 移除文件不可用
   */
  public static int removeNotAvailable(final Context context, final String downCachePath) {
    // Deletes the rows matching the given cache path and returns DownloadTable's count. As with
    // remove, the in-memory map is left to the next update pass.
    return DownloadTable.deleteDownloadTaskForUri(context, downCachePath);
  }

  /**
   * Resume a download that has been paused or failed.
   */
  public static void resumeDownload(final Context context, final long... ids) {
    // Collects only the tasks whose translated status is STATUS_PAUSED or STATUS_FAILED. Others
    // are logged and skipped, null entries are ignored, and an empty query result returns at once.
    try {
      List<DownloadInfo> downloadInfos = DownloadTable.queryDownloadTaskForId(context, ids);
      if (downloadInfos == null || downloadInfos.isEmpty()) {
        return;
      }

      List<Long> downLoadIds = new ArrayList<>();
      for (DownloadInfo info : downloadInfos) {
        if (info == null) {
          continue;
        }

        int status = DownloadInfo.translateStatus(info.mStatus);
        if (status != DownloadManager.STATUS_PAUSED && status != DownloadManager.STATUS_FAILED) {
          LogUtils.e("DSP_DOWNLOAD", "Cann only resume a paused download: " + info.mDownId);
          continue;
        }

        downLoadIds.add(info.mDownId);
      }

      //下载任务设置
      ContentValues values = new ContentValues();
      // All collected rows get raw status 190 and control 0 in one update. updateDownloadTask then
      // lets a pass merge these values and call startIfReady. Any exception is only logged.
      values.put("status", 190);
      values.put("control", 0);
      DownloadTable.updateDownloadTaskForId(context, values, downLoadIds);
      updateDownloadTask(context);
    } catch (Throwable ex) {
      LogUtils.e("DSP_DOWNLOAD", "DownloadManger.resumeDownload(error, " + ex.getMessage() + ")", ex);
    }
  }

  /**
   * Restart a download that has been completed or failed.
   */
  public void restartDownload(final Context context, final long... ids) {
    // Unlike resumeDownload, this is an instance method. It accepts only tasks in
    // STATUS_SUCCESSFUL or STATUS_FAILED and logs the rest.
    try {
      List<DownloadInfo> downloadInfos = DownloadTable.queryDownloadTaskForId(context, ids);
      if (downloadInfos == null || downloadInfos.isEmpty()) {
        return;
      }

      List<Long> downLoadIds = new ArrayList<>();
      for (DownloadInfo info : downloadInfos) {
        if (info == null) {
          continue;
        }

        int status = DownloadInfo.translateStatus(info.mStatus);
        if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
          LogUtils.e("DSP_DOWNLOAD", "Cannot restart incomplete download: " + info.mDownId);
          continue;
        }

        downLoadIds.add(info.mDownId);
      }

      // Progress is reset to 0 bytes of an unknown (-1) total, the cache path is set to null and
      // the raw status to 190, for all accepted ids in one update.
      ContentValues values = new ContentValues();
      values.put("current_bytes", 0);
      values.put("total_bytes", -1);
      values.putNull("down_cache_path");
      values.put("status", 190);
      DownloadTable.updateDownloadTaskForId(context, values, downLoadIds);
    } catch (Throwable ex) {
      LogUtils.e("DSP_DOWNLOAD", "DownloadManger.restartDownload(error, " + ex.getMessage() + ")", ex);
    }
  }

  /**
   * An empty URL returns null before any query. Otherwise the row is found by its original URI,
   * and the given facade is attached, as resetDownloadTaskInfo and the update pass do for their
   * entries.
   */
  public static DownloadInfo queryDownloadInfo(final Context context, final SystemFacade systemFacade, final String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    DownloadInfo downloadInfo = DownloadTable.queryDownloadTaskForOriginalUri(context, url);
    if (downloadInfo != null) {
      downloadInfo.mSystemFacade = systemFacade;
    }
    return downloadInfo;
  }

  /**
   * Delegates to DownloadTable without creating the singleton or reading the map.
   */
  public static int queryDownloadStatusForId(final Context context, final long downId) {
    return DownloadTable.queryDownloadStatusForId(context, downId);
  }

  /**
   * Runs in the constructor, before the map is filled, and cancels the notification whose id
   * equals each row's _id, so notifications left for stored tasks are cleared at start-up. Errors
   * are printed, and the cursor is always closed.
   */
  private void cancelAllDownloadNotifications() {
    final Cursor cursor = DownloadTable.queryDownloadTaskForCursor(mContext);
    if (cursor == null) {
      return;
    }
    try {
      final int idColumn = cursor.getColumnIndexOrThrow("_id");
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        mSystemFacade.cancelNotification(cursor.getLong(idColumn));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }
  }

  /**
   * 通知缓存刷新数据
   *
   * @param context
   */
  public static void updateDownloadTask(final Context context) {
    // Same as the two-argument form with isNetworkChange false.
    updateDownloadTask(context, false);
  }

  /**
   * 通知缓存刷新数据
   *
   * @param context
   * @param isNetworkChange 是否由网络状态切换触发
   */
  public static void updateDownloadTask(final Context context, final boolean isNetworkChange) {
    // The flag is raised before the thread check, so a running thread sees the request at its next
    // check. Without network no thread starts, and the flag stays set for the next call that finds
    // network. isNetworkChange only reaches a thread started here; if one is already running, the
    // value is not passed on.
    createInstance(context);
    synchronized (sInstance) {
      sInstance.mPendingUpdate = true;
      LogUtils.d("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->当前类[" + sInstance + ", " + sInstance.mUpdateThread + "]");
      if (sInstance.mUpdateThread == null && Helpers.isNetworkAvailable(sInstance.mSystemFacade)) {
        sInstance.mUpdateThread = sInstance.new UpdateThread(sInstance.mContext, isNetworkChange);
        sInstance.mSystemFacade.startThread(sInstance.mUpdateThread);
      } else if (sInstance.mUpdateThread == null) {
        LogUtils.i("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->网络不可用.");
      }
    }
  }

  /**
   * 启动定时任务
   *
   * @param atTimeMillis 距当前时间的等待毫秒数
   */
  private void scheduleAlarm(final long atTimeMillis) {
    // The argument is a delay: the alarm fires at the facade's current time plus it, with
    // RTC_WAKEUP so it can wake the device. For example, 1800000 fires thirty minutes from now.
    // The PendingIntent has request code 0 and an equal intent each time, so AlarmManager.set
    // replaces any earlier alarm for it.
    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      LogUtils.d("DSP_DOWNLOAD", "<DSP下载>couldn't get alarm manager");
      return;
    }

    Intent intent = new Intent();
    intent.setAction("android.intent.action.DOWNLOAD_WAKEUP");
    alarmManager.set(AlarmManager.RTC_WAKEUP, mSystemFacade.currentTimeMillis() + atTimeMillis,
        PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
    LogUtils.i("DSP_DOWNLOAD", "<DSP下载>启动定时任务进行重试, 执行等待时间" + atTimeMillis + "ms.");
  }

  private void trimDatabase(final Context context) {
    Cursor cursor = null;
    try {
      // Reads the ids of rows with status >= '200', ordered ascending by last_modified_time, and
      // deletes the oldest until 100 remain. For example, 103 rows give numDelete 3, so the first
      // three ids are deleted and the loop stops at 0. With 100 rows or fewer nothing is deleted,
      // and map entries for deleted rows are reaped later in the same pass.
      cursor = DownloadTable.queryDownloadTaskForCursor(context,
          new String[]{"_id"}, " status >= '200'", null,
          "last_modified_time");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // 只保留最近的100条已结束任务
          int numDelete = cursor.getCount() - 100;
          int columnId = cursor.getColumnIndexOrThrow("_id");
          while (numDelete > 0) {
            DownloadTable.deleteDownloadTask(context, " _id = ?", new String[]{String.valueOf(cursor.getLong(columnId))});
            if (!cursor.moveToNext()) {
              break;
            }
            numDelete--;
          }
        }
      } else {
        LogUtils.e("DSP_DOWNLOAD", "<DSP下载>trimDatabase::->null cursor in trimDatabase");
      }
    } catch (Throwable ex) {
      LogUtils.printStackTrace(ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * 重置下载任务信息
   *
   * @param context
   */
  public static void resetDownloadInfo(final Context context, final long downId, final long totalConsum) {
    // Ids of 0 or less are ignored. The usage written is the larger of totalConsum and the
    // in-memory entry's current bytes: totalConsum 500 with 800 bytes already downloaded writes
    // 800. The row and any map entry get a zero failure count, today's usage and the total usage.
    // The row alone also gets a fresh insert time.
    if (downId <= 0) {
      return;
    }
    createInstance(context);
    DownloadInfo downloadInfo = null;
    if (sInstance.mDownloadInfoMap != null && sInstance.mDownloadInfoMap.containsKey(downId)) {
      downloadInfo = sInstance.mDownloadInfoMap.get(downId);
    }
    long currentTotalConsum = totalConsum;
    if (downloadInfo != null && downloadInfo.mCurrentBytes > currentTotalConsum) {
      currentTotalConsum = downloadInfo.mCurrentBytes;
    }
    ContentValues values = new ContentValues();
    // 下载中断计数清零
    values.put("down_failed_count", 0);
    if (downloadInfo != null) {
      downloadInfo.mDownFailedCount = 0;
    }

    // 下载流量消耗信息设置
    try {
      // The JSON holds one key, today's date as yyyyMMdd, so values for earlier days are replaced,
      // not merged.
      JSONObject singleDayConsumSize = new JSONObject();
      singleDayConsumSize.put(DateUtils.getCurrentDate("yyyyMMdd"), currentTotalConsum);
      values.put("single_day_consum_size", singleDayConsumSize.toString());
      if (downloadInfo != null) {
        downloadInfo.mSingleDayConsumSize = singleDayConsumSize;
      }
    } catch (Throwable ex) {
      LogUtils.printStackTrace(ex);
    }

    // 累计流量消耗信息设置
    values.put("total_consum_size", currentTotalConsum);
    if (downloadInfo != null) {
      downloadInfo.mTotalConsumSize = currentTotalConsum;
    }

    // 重置广告下载插入时间信息
    values.put("insert_time", System.currentTimeMillis());

    DownloadTable.updateDownloadTask(context, values, " _id = ?", new
        String[]{String.valueOf(downId)});
    LogUtils.d("DSP_DOWNLOAD", "<DSP下载>重置下载任务[" + downId + ", " + (downloadInfo != null ? downloadInfo.mDownUrl : "NULL") + "]对应流量消耗[" + currentTotalConsum + "]信息.");
  }

  /**
   * 新增下载
   *
   * @param context
   * @param downloadInfo
   * @param now
   * @param isNetworkChange 该状态-标示是否为网络状态切换
   * @return
   */
  private synchronized DownloadInfo insertDownload(final Context context, final DownloadInfo downloadInfo, final long now, final boolean isNetworkChange) {
    // Synchronized on the manager, the same monitor that guards the update flag, so this map write
    // does not interleave with updateDownload. The entry is stored before startIfReady is called
    // on it.
    mDownloadInfoMap.put(downloadInfo.mDownId, downloadInfo);
    LogUtils.d("DSP_DOWNLOAD", "<DSP下载>insertDownload::->添加下载任务[" + downloadInfo.mDownId + "], 是否为网络切换[" + isNetworkChange + "]");
    // Service下载任务启动器
    downloadInfo.startIfReady(context, now, isNetworkChange);
    return downloadInfo;
  }

  /**
   * 更新下载
   *
   * @param context
   * @param downloadInfo  内存中的下载任务
   * @param dbDownloadInfo 从DB中查询出的下载任务
   * @param now
   * @param isNetworkChange 该状态-标示是否为网络状态切换
   */
  private synchronized void updateDownload(final Context context, final DownloadInfo downloadInfo, final DownloadInfo dbDownloadInfo, final long now, final boolean isNetworkChange) {
    // Old visibility and status are read before updateFromDatabase runs, because the checks below
    // compare them with the row's values.
    final int oldVisibility = downloadInfo.mNotificationVisibility;
    final int oldStatus = downloadInfo.mStatus;
    dbDownloadInfo.updateFromDatabase(downloadInfo);

    // 通知可见性发生变化且当前下载任务已为完成状态时,取消通知.
    boolean shouldCancelNotification = (oldVisibility == DownloadInfo.VISIBILITY_VISIBLE_NOTIFY_COMPLETED && dbDownloadInfo.mNotificationVisibility != DownloadInfo.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // The notification is cancelled when visibility has left VISIBILITY_VISIBLE_NOTIFY_COMPLETED
    // while the new status is completed, or when the task has just moved from an incomplete to a
    // completed status. Only the second case also posts a completion notification: an incomplete
    // old status and a completed new one give a cancel followed by a post.
    boolean lastFinished = false;
    if (shouldCancelNotification && Downloads.isStatusCompleted(dbDownloadInfo.mStatus)) {
      shouldCancelNotification = true;
    } else {
      shouldCancelNotification = false;
    }

    //判断下载任务当前是不是新完成的下载任务
    if (!Downloads.isStatusCompleted(oldStatus) && Downloads.isStatusCompleted(dbDownloadInfo.mStatus)) {
      lastFinished = true;
    }
    if (shouldCancelNotification || lastFinished) {
      mSystemFacade.cancelNotification(downloadInfo.mDownId);
      if (lastFinished) {
        mSystemFacade.postCompleteNotification(downloadInfo);
      }
    }

    LogUtils.d("DSP_DOWNLOAD", "<DSP下载>updateDownload::->修改下载任务[" + dbDownloadInfo.mDownId + ", " + shouldCancelNotification + ", " + lastFinished + "], " + "是否为网络切换[" + isNetworkChange + "]");
    // startIfReady runs on the in-memory object, not the row copy, so the entry kept in the map is
    // the one that runs.
    downloadInfo.startIfReady(context, now, isNetworkChange);
  }

  /**
   * 删除本地下载文件并移除内存中的下载任务
   *
   * @param downId
   */
  private void deleteDownload(final long downId) {
    // Callers pass ids taken from the map's own key set. A raw status of 192 is changed to 490 on
    // this object only; the row is not written. The cache file, if any, is deleted and the result
    // ignored. Then the notification is cancelled and the entry removed.
    DownloadInfo info = mDownloadInfoMap.get(downId);
    if (info.mStatus == 192) {
      info.mStatus = 490;
    }
    if (!TextUtils.isEmpty(info.mDownCachePath)) {
      File file = new File(info.mDownCachePath);
      file.delete();
    }
    mSystemFacade.cancelNotification(info.mDownId);
    mDownloadInfoMap.remove(info.mDownId);
  }

  /**
   * Runs update passes while a request is pending. Each pass checks that mUpdateThread still
   * refers to this thread.
   */
  private class UpdateThread extends Thread {

    private Context mContext;

    private boolean mIsNetworkChange;

    /**
     * The network-change flag applies only to the first pass; run clears it after that pass.
     */
    public UpdateThread(final Context context, final boolean isNetworkChange) {
      super("DownloadManager");
      this.mContext = context;
      this.mIsNetworkChange = isNetworkChange;
    }

    public void run() {
      LogUtils.d("DSP_DOWNLOAD", "<DSP下载>UpdateThread.run()");
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

      // Remove unnecessary downloads
      trimDatabase(mContext);

      // Keep track of nextDue time
      long wakeUp = Long.MAX_VALUE;
      // wakeUp holds the smallest positive delay asked for during the current pass, and
      // Long.MAX_VALUE means no alarm. It is reset at the start of every pass, so only the last
      // pass decides the alarm.
      while (true) {
        synchronized (DownloadManager.this) {
          // Turns a second registered thread running passes at the same time into an exception.
          if (mUpdateThread != this) {
            throw new IllegalStateException("multiple UpdateThreads in DownloadManager");
          }
          // Exit happens under the monitor together with clearing mUpdateThread. An
          // updateDownloadTask call either raises the flag before this check and gets another
          // pass, or finds the reference null and starts a new thread.
          if (!mPendingUpdate) {
            mUpdateThread = null;
            if (wakeUp != Long.MAX_VALUE) {
              scheduleAlarm(wakeUp);
            }
            return;
          }
          mPendingUpdate = false;
        }

        long now = mSystemFacade.currentTimeMillis();

        // Delete dead downloads
        Set<Long> idReaper;
        // idReaper starts with every id in memory, and each kept row removes its own id. The ids
        // still left after the scan belong to map entries with no usable row, and deleteDownload
        // drops them.
        if (mDownloadInfoMap != null) {
          idReaper = new HashSet<>(mDownloadInfoMap.keySet());
        } else {
          idReaper = null;
        }
        wakeUp = Long.MAX_VALUE;

        // 查询下载任务
        Cursor cursor = null;
        long retryDelay = 0L;
        try {
          cursor = DownloadTable.queryDownloadTaskForCursor(mContext);
          if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
              DownloadInfo downloadInfo = DownloadTable.queryDownloadTask(cursor);
              if (downloadInfo == null) {
                cursor.moveToNext();
                continue;
              }
              // Rows with raw status 192 skip both checks below and are always merged. An invalid
              // row is deleted from the table, and its id stays in idReaper, so its map entry is
              // dropped in this same pass.
              if (downloadInfo.mStatus != 192) {
                // 不为下载状态且为无效任务则直接删除当前下载任务信息
                if (downloadInfo.isInvalidTask()) {
                  DownloadTable.deleteDownloadTaskForId(mContext, downloadInfo.mDownId);
                  // 继续下一个
                  cursor.moveToNext();
                  continue;
                }
                // 下载任务无法进行下载, 最多等待30分钟后重试
                if (!downloadInfo.isCanDownload()) {
                  // A task that cannot download now keeps its map entry but is neither merged nor
                  // started. wakeUp becomes the smaller of its current value and 1800000:
                  // Long.MAX_VALUE becomes 1800000, while 60000 stays 60000.
                  if (idReaper != null) {
                    idReaper.remove(downloadInfo.mDownId);
                  }
                  retryDelay = 1800000L;
                  if (wakeUp <= retryDelay) {
                    retryDelay = wakeUp;
                  }
                  // 当前下载任务已经超时
                  LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载任务已经超时当日可消耗流量, 下载ID[" + downloadInfo.mDownId + "], 下载状态[" + downloadInfo.mStatus + "], 需等待" + retryDelay + "再进行重试.");
                  wakeUp = retryDelay;
                  // 继续下一个
                  cursor.moveToNext();
                  continue;
                }
              }

              LogUtils.d("DSP_DOWNLOAD", "<DSP下载>从DB中查询出最新信息, 下载ID[" + downloadInfo.mDownId + "], 下载状态[" + downloadInfo.mStatus + "].");
              // Each row object gets the shared facade before it is merged or inserted.
              downloadInfo.mSystemFacade = mSystemFacade;
              if (idReaper != null) {
                idReaper.remove(downloadInfo.mDownId);
              }
              // An existing entry is updated in place and stays the same object in the map. A new
              // id is stored as the row object itself.
              DownloadInfo info = mDownloadInfoMap.get(downloadInfo.mDownId);
              if (info != null) {
                updateDownload(mContext, info, downloadInfo, now, mIsNetworkChange);
              } else {
                info = insertDownload(mContext, downloadInfo, now, mIsNetworkChange);
              }

              ///获取下次需要重试的时间（毫秒时间戳）
              retryDelay = info.nextAction(now);

              // Only positive results below the current wakeUp replace it, so zero or negative
              // values from nextAction ask for no alarm. For example, results 5000 and then 2000
              // leave wakeUp at 2000.
              if (retryDelay > 0 && retryDelay < wakeUp) {
                wakeUp = retryDelay;
              }
              cursor.moveToNext();
            }
          } else {
            // 查询不到游标时跳过本轮的清理与通知刷新
            continue;
          }
        } catch (Throwable throwable) {
          LogUtils.printStackTrace(throwable);
          // A scan that broke off has not seen the remaining rows, so no task is taken for dead.
          if (idReaper != null) {
            idReaper.clear();
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }

        // 移除内存中已不在DB中的下载任务
        mIsNetworkChange = false;
        // The network-change flag is cleared so later passes of this thread run as ordinary
        // updates. Reaping runs after the cursor is closed, and then notifications are rebuilt
        // from all remaining map entries.
        for (Long id : idReaper) {
          deleteDownload(id);
        }
        mNotifier.updateNotification(mDownloadInfoMap.values());
      }
    }
  }

}
