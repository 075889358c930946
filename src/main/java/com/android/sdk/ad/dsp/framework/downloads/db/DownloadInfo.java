/*
 * Holds the persisted state of one download task and decides when that task may run. The state
 * covers the URL, cache path, status, byte counts, retry data and traffic accounting. startIfReady
 * first checks isReadyToStart. A task not yet at status 192 is only switched to 192: the change is
 * written to DownloadTable, DownloadManager is told, and a start broadcast is sent. A later call
 * that finds status 192 creates a DownloadThread and starts it through mSystemFacade. Readiness
 * depends on mControl, the status, the running-task count, restartTime and the network checks. The
 * traffic fields limit daily and total usage in proportion to mTotalBytes.
 */
package com.android.sdk.ad.dsp.framework.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;
import com.android.sdk.ad.dsp.framework.downloads.DownloadManager;
import com.android.sdk.ad.dsp.framework.downloads.DownloadThread;
import com.android.sdk.ad.dsp.framework.downloads.Downloads;
import com.android.sdk.ad.dsp.framework.downloads.SystemFacade;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载任务实体.
 */
public class DownloadInfo {
    /**
     * 同时运行的最大下载任务数.
     */
    private final static int MAX_DOWNLOAD = 3;
    /**
     * Values for mNotificationVisibility. Here only VISIBILITY_VISIBLE_NOTIFY_COMPLETED is tested,
     * by hasCompletionNotification.
     */
    public final static int VISIBILITY_VISIBLE = 0;
    public final static int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    public final static int VISIBILITY_HIDDEN = 2;
    public final static String REQ_HEADER_UA = "User-Agent";
    /**
     * Results of checkCanUseNetwork. getLogMessageForNetworkError turns each one into text.
     */
    public final static int NETWORK_OK = 1;
    public final static int NETWORK_NO_CONNECTION = 2;
    public final static int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;
    public final static int NETWORK_CANNOT_USE_ROAMING = 4;

    public long mDownId;
    public String mDownUrl;
    public String mDownCachePath;

    /**
     * The value 1 means paused, and isReadyToStart then refuses to start. updateFromDatabase reads
     * this field while holding this object's lock.
     */
    public int mControl;
    public int mStatus;
    /**
     * Feeds restartTime. Zero means the task starts immediately, and 3 or more imposes a 30-minute
     * wait.
     */
    public int mDownFailedCount;
    public long mRetryAfter;
    public String mMimeType;

    public long mCurrentBytes;
    /**
     * A value of 0 or less is treated as an unknown size, which skips the mobile size limit and
     * both traffic limits.
     */
    public long mTotalBytes;
    public long mLastModifiedTime;

    public String mETag;
    public int mAllowedNetworkTypes;
    public boolean mAllowRoaming;

    public String mAppId;
    public String mAppPkgName;
    public String mAppIconUrl;

    // 下载任务的插入时间
    public long mInsertTime;

    // json：{"yyyyMMdd（文件下载时间）":3818381831, (byte/day)}
    public JSONObject mSingleDayConsumSize;

    // 下载任务已消耗的总流量
    public long mTotalConsumSize;

    // 是否独立通知
    public boolean mIsIndependentNotice;

    // 下载持续时间
    public long mDownTotalTime;

    /**
     * Must be non-null before checkCanUseNetwork, the thread start in startIfReady, or
     * sendIntentIfRequested is called. Only the start broadcast in startIfReady falls back to the
     * Context.
     */
    public SystemFacade mSystemFacade;
    public int mNotificationVisibility;
    public JSONObject mRequestHeaders;
    public String mTitle;
    public String mDesc;
    /**
     * Volatile so that a change made on one thread is seen by the others. It is set true just
     * before the DownloadThread starts, and while it is true isReadyToStart returns false.
     */
    public volatile boolean mHasActiveThread;

    /**
     * 用当前任务的字段更新传入的下载任务.
     *
     * @param downloadInfo the DownloadInfo that needs to be updated
     */
    public void updateFromDatabase(DownloadInfo downloadInfo) {
        // Copies from this object into the argument, not the other way round. The two JSONObject
        // fields are copied as references, so both tasks then share one object. Fields that are
        // not copied, such as mSystemFacade, mHasActiveThread, mInsertTime and the mApp fields,
        // keep the target's own values.
        downloadInfo.mDownId = this.mDownId;
        downloadInfo.mDownUrl = this.mDownUrl;
        downloadInfo.mDownCachePath = this.mDownCachePath;
        downloadInfo.mMimeType = this.mMimeType;
        downloadInfo.mNotificationVisibility = this.mNotificationVisibility;
        downloadInfo.mStatus = this.mStatus;
        downloadInfo.mDownFailedCount = this.mDownFailedCount;
        downloadInfo.mRetryAfter = this.mRetryAfter;
        downloadInfo.mLastModifiedTime = this.mLastModifiedTime;
        downloadInfo.mRequestHeaders = this.mRequestHeaders;
        downloadInfo.mTotalBytes = this.mTotalBytes;
        downloadInfo.mCurrentBytes = this.mCurrentBytes;
        downloadInfo.mETag = this.mETag;
        downloadInfo.mAllowedNetworkTypes = this.mAllowedNetworkTypes;
        downloadInfo.mAllowRoaming = this.mAllowRoaming;
        downloadInfo.mTitle = this.mTitle;
        downloadInfo.mDesc = this.mDesc;
        downloadInfo.mIsIndependentNotice = this.mIsIndependentNotice;
        downloadInfo.mSingleDayConsumSize = this.mSingleDayConsumSize;
        downloadInfo.mTotalConsumSize = this.mTotalConsumSize;
        downloadInfo.mLastModifiedTime = this.mLastModifiedTime;
        // mControl is read under this object's lock, so the read is synchronized with any code
        // that writes it while holding the same lock.
        synchronized (this) {
            downloadInfo.mControl = this.mControl;
        }
    }

    /**
     * 从 String json转为 map.
     *
     * @return String json字符创 to 对象
     */
    public Map<String, String> getReqHeaderMap() {
        // Returns null when there are no headers or when any Throwable occurs while reading them.
        // Entries with an empty key are skipped.
        if (mRequestHeaders == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<>();
            Iterator<String> iterator = mRequestHeaders.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                map.put(key, JSONUtils.optString(mRequestHeaders, key));
            }
            return map;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * 更新当天下载流量.
     *
     * @param currentConsumSize 本次消耗流量
     */
    public void increaseSizeOfSingleDay(long currentConsumSize) {
        // Amounts of 0 or less are ignored. Otherwise the amount is added to the entry under
        // today's yyyyMMdd key. For example, a stored 500 plus 300 becomes 800, and a day with no
        // entry starts from 0.
        if (currentConsumSize <= 0) {
            return;
        }
        if (mSingleDayConsumSize == null) {
            mSingleDayConsumSize = new JSONObject();
        }
        String yyyyMMdd = DateUtils.getCurrentDate("yyyyMMdd");
        // If date formatting yields an empty string, nothing is recorded, although an empty map
        // may already have been created above.
        if (TextUtils.isEmpty(yyyyMMdd)) {
            return;
        }
        long prevSize = 0;
        if (mSingleDayConsumSize.has(yyyyMMdd)) {
            prevSize = mSingleDayConsumSize.optLong(yyyyMMdd, 0);
        }
        try {
            mSingleDayConsumSize.put(yyyyMMdd, prevSize + currentConsumSize);
        } catch (Throwable throwable) {
            LogUtils.printStackTrace(throwable);
        }
    }

    /**
     * check the task is valid.
     * @return value
     */
    public boolean isInvalidTask() {
        boolean isInvalid = false;
        // The total-traffic rule is checked first. For example, with mTotalBytes 10,000,000 the
        // task becomes invalid once mTotalConsumSize reaches 10,000,000 × TOTAL_DOWN_MULTIPLE. The
        // expiry check runs only when the first rule passes, and it is skipped when mInsertTime is
        // 0 or less.
        if (mTotalBytes > 0 && mTotalConsumSize >= mTotalBytes * Downloads.TOTAL_DOWN_MULTIPLE) {
            isInvalid = true;
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务[" + mTitle + ", " + mDownId
                    + ", " + mDownUrl + "]已消耗总流量大小[" + mTotalConsumSize
                    + "]超过下载文件大小[" + mTotalBytes + "]限定倍数[" + Downloads.TOTAL_DOWN_MULTIPLE
                    + "].");
        } else if (mInsertTime > 0
                && DateUtils.isTimeOut(mInsertTime, DownloadFileManager.getCacheExpireTime())) {
            isInvalid = true;
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务[" + mTitle + ", " + mDownId
                    + ", " + mDownUrl + "]" + "已超过有效时长[" + DateUtils.timeToData(mInsertTime, "yyyy-MM-dd HH:mm:ss")
                    + ", " + DownloadFileManager.getCacheExpireTime() + "].");
        }
        return isInvalid;
    }

    public boolean isCanDownload() {
        boolean isCanDown = true;
        String yyyyMMdd = DateUtils.getCurrentDate("yyyyMMdd");
        long currentConsumFlow = 0;
        // If the map is null or has no key for today, today's usage counts as 0.
        if (mSingleDayConsumSize != null && mSingleDayConsumSize.has(yyyyMMdd)) {
            currentConsumFlow = mSingleDayConsumSize.optLong(yyyyMMdd, 0);
        }
        // Refuses the download once today's traffic reaches mTotalBytes ×
        // SINGLE_DAY_DOWN_MULTIPLE. An unknown size (0 or less) always allows it.
        if (mTotalBytes > 0 && currentConsumFlow >= mTotalBytes
                * Downloads.SINGLE_DAY_DOWN_MULTIPLE) {
            isCanDown = false;
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务[" + mTitle + ", "
                    + mDownId + ", " + mDownUrl + "]当日已消耗流量[" + currentConsumFlow
                    + "]超过下载文件大小[" + mTotalBytes
                    + "]限定倍数[" + Downloads.SINGLE_DAY_DOWN_MULTIPLE + "].");
        }
        return isCanDown;
    }

    /**
     * Starts execution if the conditions were met.
     *
     * @param now         时间
     * @param isManual boolean
     */
    public void startIfReady(Context context, long now, boolean isManual) {
        if (!isReadyToStart(context, now, isManual)) {
            return;
        }

        if (mHasActiveThread) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>Multiple threads on same download.");
            return;
        }

        // 192: 下载中
        if (mStatus != 192) {
            mStatus = 192;
            ContentValues values = new ContentValues();
            values.put("status", mStatus);
            // Updates the row whose _id equals mDownId. The returned row count is only logged.
            int updateCount = DownloadTable.updateDownloadTask(context, values, " _id = ?", new String[]{
                    String.valueOf(mDownId)});
            LogUtils.d("DSP_DOWNLOAD", "<DSP下载>将下载任务[" + mDownId + ", " + mDownUrl
                    + ", " + mStatus + ", " + updateCount + "]修改为下载状态.");

            DownloadManager.updateDownloadTask(context);

            Intent intent = new Intent("android.intent.action.DOWNLOAD_START");
            intent.putExtra("extra_download_id", mDownId);
            intent.putExtra("extra_download_url", mDownUrl);
            if (mSystemFacade != null) {
                mSystemFacade.sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
        } else {
            LogUtils.i("DSP_DOWNLOAD", "<DSP下载>将下载任务[" + mDownId + ", "
                    + mDownUrl + ", " + mStatus + "]添加到下载队列中进行下载.");

            DownloadThread downloader = new DownloadThread(context, mSystemFacade, this);
            // Set before the thread starts so that any later call sees an active thread and does
            // not start a second one. Unlike the broadcast above, this call has no fallback when
            // mSystemFacade is null.
            mHasActiveThread = true;
            mSystemFacade.startThread(downloader);
        }
    }

    /**
     * Returns whether this download is ready to start.
     *
     * @param now         时间
     * @param isManual boolean
     */
    private boolean isReadyToStart(Context context, long now, boolean isManual) {
        boolean isReady = false;

        if (mHasActiveThread) {
            return isReady;
        }

        // 任务被暂停
        if (mControl == 1) {
            return isReady;
        }

        switch (mStatus) {
            case 0:
            case 190:
                // Statuses 0 and 190 wait for a free slot. With 2 tasks running the task may
                // start, and with 3 running it may not.
                isReady = DownloadManager.getRunningTaskCount(context) < MAX_DOWNLOAD; // 内存中的下载队列
                break;
            case 192:
                isReady = true;
                break;
            // Status 193 never becomes ready through this method.
            case 193:
                break;
            case 194:
                // Example: now is 100,000, there was 1 failure, mRetryAfter is 0 and
                // mLastModifiedTime is 80,000. restartTime gives 110,000, which is later than now,
                // so the task is not ready. A manual start returns now from restartTime, so it is
                // ready at once.
                isReady = restartTime(now, isManual) <= now;
                break;
            case 195:
            case 196:
                // Statuses 195 and 196 wait until checkCanUseNetwork reports NETWORK_OK.
                isReady = checkCanUseNetwork() == NETWORK_OK;
                break;
            default:
                break;
        }
        return isReady;
    }

    /**
     * Returns whether this download is allowed to use the network.
     *
     * @return an error code for why the network cannot be used, or
     * NETWORK_OK if it can be.
     */
    public int checkCanUseNetwork() {
        // The checks run in order: no connection first, then roaming, then the size limit for the
        // network type.
        Integer networkType = mSystemFacade.getActiveNetworkType();
        if (networkType == null) {
            return NETWORK_NO_CONNECTION;
        }
        // Because && short-circuits, the roaming state is queried only when the task does not
        // allow roaming.
        if (!isRoamingAllowed() && mSystemFacade.isNetworkRoaming()) {
            return NETWORK_CANNOT_USE_ROAMING;
        }
        return checkIsNetworkTypeAllowed(networkType);
    }

    /**
     * Check if current connectivity is roaming and request is roaming allowed
     *
     * @return true is roaming is allowed
     */
    private boolean isRoamingAllowed() {
        return mAllowRoaming;
    }

    private int checkIsNetworkTypeAllowed(int networkType) {
        return checkSizeAllowedForNetwork(networkType);
    }

    /**
     * Wi-Fi accepts any size. On any other type, a known size above the facade's maximum is
     * rejected. With RealSystemFacade, a 3,000,000,000-byte file on mobile gives
     * NETWORK_UNUSABLE_DUE_TO_SIZE, and a null maximum allows every size.
     */
    private int checkSizeAllowedForNetwork(int networkType) {
        if (mTotalBytes <= 0) {
            return NETWORK_OK; // we don't know the size yet
        }
        if (networkType != ConnectivityManager.TYPE_WIFI) {
            Long maxBytesOverMobile = mSystemFacade.getMaxBytesOverMobile();
            if (maxBytesOverMobile != null && mTotalBytes > maxBytesOverMobile) {
                return NETWORK_UNUSABLE_DUE_TO_SIZE;
            }
        }
        return NETWORK_OK;
    }

    /**
     * 计算下次重试时间: 失败三次及以上时与最后一次间隔30分钟,
     * 否则使用mRetryAfter, 未设置时间隔30秒.
     */
    public long restartTime(long now, boolean isManual) {
        // A task with no failures, or a manual start, may run at the current time.
        if (mDownFailedCount == 0 || isManual) {
            return now;
        }

        // Failure counts at or above the same constant used as the concurrency limit (3) wait
        // 1,800,000 ms (30 minutes) after mLastModifiedTime.
        if (mDownFailedCount >= MAX_DOWNLOAD) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务已失败三次, " + "下载任务Id[" + mDownId
                    + "], 下次重试需要与最后一次["
                    + DateUtils.timeToData(mLastModifiedTime, "yyyy-MM-dd HH:mm:ss")
                    + "]间隔[1800000]毫秒.");
            return mLastModifiedTime + 1800000L;
        }

        // With fewer failures, a positive mRetryAfter is added to mLastModifiedTime. Otherwise the
        // wait is 30,000 ms, so 80,000 gives 110,000.
        if (mRetryAfter > 0) {
            return mLastModifiedTime + mRetryAfter;
        }
        return mLastModifiedTime + 30000L;
    }

    public void notifyPauseDueToSize(boolean isWifiRequired) {
    }

    public boolean hasCompletionNotification() {
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>hasCompletionNotification("
                + (mNotificationVisibility == VISIBILITY_VISIBLE_NOTIFY_COMPLETED) + ")");
        return mNotificationVisibility == VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
    }

    /**
     * Returns -1 for completed statuses, 0 (run now) for every status other than 194, and for 194
     * the remaining delay in ms. For example, a restart time of 110,000 with now at 100,000
     * returns 10,000, and a restart time already passed returns 0.
     */
    public long nextAction(long now) {
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>nextAction(" + mStatus + ", "
                + Downloads.isStatusCompleted(mStatus) + ")");
        if (Downloads.isStatusCompleted(mStatus)) {
            return -1;
        }
        // zero means "run this download now"
        if (mStatus != 194) {
            return 0;
        }

        long when = restartTime(now, false);

        if (when <= now) {
            return 0;
        }
        return when - now;
    }

    /**
     * Sends nothing on failure. On success it sends a broadcast limited to this app's package by
     * setPackage, and any Throwable raised while building or sending it is logged and not
     * rethrown.
     */
    public void sendIntentIfRequested(Context context, boolean isSuccess) {
        if (!isSuccess) {
            LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载失败, 下载Id[" + mDownId + "], "
                    + "下载状态[" + mStatus + "].");
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.DOWNLOAD_COMPLETE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("extra_app_download_flag", true);
            intent.putExtra("extra_download_id", mDownId);
            intent.putExtra("extra_download_packagename", mAppPkgName);
            intent.putExtra("extra_download_file_path", mDownCachePath);
            intent.putExtra("extra_download_file_type", mMimeType);
            intent.putExtra("extra_download_url", mDownUrl);
            intent.putExtra("extra_is_success", isSuccess);
            intent.putExtra("notification_visibility", hasCompletionNotification());
            LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载成功, 发送下载成功广播, 下载Id["
                    + mDownId + "], " + "下载状态[" + mStatus + "].");
            mSystemFacade.sendBroadcast(intent);
        } catch (Throwable throwable) {
            LogUtils.printStackTrace(throwable);
        }
    }

    /**
     * Collapses internal status codes into single values. 190 becomes 1, 192 becomes 2, 193 to 196
     * all become 4, 200 becomes 8, and error statuses become 16. Any other code is returned
     * unchanged.
     */
    public static int translateStatus(int status) {
        switch (status) {
            case 190:
                return 1;
            case 192:
                return 2;
            case 193:
            case 194:
            case 195:
            case 196:
                return 4;
            case 200:
                return 8;
            default:
                if (Downloads.isStatusError(status)) {
                    return 16;
                } else {
                    return status;
                }
        }
    }

    /**
     * NETWORK_OK and unrecognised codes both fall through to the generic message.
     */
    public String getLogMessageForNetworkError(int networkError) {
        switch (networkError) {
            case NETWORK_UNUSABLE_DUE_TO_SIZE:
                return "download size exceeds limit for mobile network";
            case NETWORK_NO_CONNECTION:
                return "no network connection available";
            case NETWORK_CANNOT_USE_ROAMING:
                return "download cannot use the current network connection because it is roaming";
            default:
                return "unknown error with network connectivity";
        }
    }
}
