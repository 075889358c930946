/*
 * Implements SystemFacade on top of an Android Context. Network type and roaming come from
 * ConnectivityManager and TelephonyManager, broadcasts and package lookups go through the Context,
 * and notification calls go through the mNotificationManager field. The mobile byte limits are
 * fixed constants. DownloadInfo reads the network state and size limits through this facade, and
 * it starts its DownloadThread through startThread.
 */
package com.android.sdk.ad.dsp.framework.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

/**
 * RealSystemFacade Dsp文件下载框架.
 */
class RealSystemFacade implements SystemFacade {
    /**
     * The first argument is the task title and the second is the status text, joined by one space.
     */
    private static final String DOWNLOAD_TICKER_FORMAT_STRING = "%1$s %2$s";
    /**
     * 移动网络可接受的最大字节数.
     */
    private static final long DOWNLOAD_MAX_BYTES_OVER_MOBILE = 2048 * 1024 * 1024L;
    /**
     * Recommended byte limit for Dsp over the mobile network.
     */
    private static final long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = 1024 * 1024 * 1024L;
    private Context mContext;
    /**
     * Each notification method checks this for null and does nothing while it is null.
     */
    private NotificationManager mNotificationManager;

    public RealSystemFacade(Context context) {
        mContext = context;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns null, not a type, when either the connectivity service or the active network is
     * missing. DownloadInfo.checkCanUseNetwork turns that null into NETWORK_NO_CONNECTION.
     */
    public Integer getActiveNetworkType() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.d("DSP_DOWNLOAD", "couldn't get connectivity manager");
            return null;
        }
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            LogUtils.d("DSP_DOWNLOAD", "network is not available");
            return null;
        }
        return activeInfo.getType();
    }

    /**
     * Reports roaming only when the active network is mobile and the telephony service also says
     * it is roaming. A missing connectivity service, no active network, or a Wi-Fi network all
     * give false.
     */
    public boolean isNetworkRoaming() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.d("DSP_DOWNLOAD", "couldn't get connectivity manager");
            return false;
        }

        boolean isMobile;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // True only for a non-null active network whose type is TYPE_MOBILE.
        isMobile = (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) ? false
                : true;
        boolean isRoaming;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Because && short-circuits, the telephony roaming state is read only when the active
        // network is mobile.
        isRoaming = isMobile && tm.isNetworkRoaming();
        if (isRoaming) {
            LogUtils.d("DSP_DOWNLOAD", "network is roaming");
        }
        return isRoaming;
    }

    /**
     * 获得移动网络可接受的最大字节数.
     * @return 字节
     */
    public Long getMaxBytesOverMobile() {
        return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
    }

    public Long getRecommendedMaxBytesOverMobile() {
        return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    /**
     * Compares the given uid with the uid of the installed package. Flags 0 asks for no extra
     * metadata, and a package that is not installed makes getApplicationInfo throw
     * NameNotFoundException to the caller.
     */
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, 0);
        return info.uid == uid;
    }

    /**
     * 发送通知.
     *
     * @param id           下载任务Id
     * @param notification Notification
     */
    public void postNotification(long id, Notification notification) {
        if (mNotificationManager != null) {
            // The long download id is cast to int, which keeps its low 32 bits. For example,
            // 4,294,967,297 becomes 1, so two ids that differ by a multiple of 2^32 share one
            // notification slot.
            mNotificationManager.notify((int) id, notification);
        }
    }

    /**
     * Dsp下载完成通知.
     *
     * @param downloadInfo 下载任务
     */
    public void postCompleteNotification(DownloadInfo downloadInfo) {
        Intent i;
        i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + downloadInfo.mDownCachePath),
                "application/vnd.android.package-archive");
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        String title = "<" + downloadInfo.mTitle + ">";
        builder.setContentTitle(title);
        String tickerText = "已下载完成";
        String notificationText = String.format(DOWNLOAD_TICKER_FORMAT_STRING,
                downloadInfo.mTitle, tickerText);
        builder.setContentText(notificationText);
        // Request code 0 is used for every task, and the flags value is passed as a raw number.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                0, i, 16);
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());
        // The notification is posted under the download id, so it replaces any notification
        // already shown for the same int id.
        postNotification(downloadInfo.mDownId, builder.build());
    }

    public void cancelNotification(long id) {
        if (mNotificationManager != null) {
            // Uses the same int cast as postNotification, so it cancels the notification posted
            // for that id.
            mNotificationManager.cancel((int) id);
        }
    }

    public void cancelAllNotifications() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * The thread starts at once. DownloadInfo.startIfReady sets mHasActiveThread before calling
     * this.
     */
    public void startThread(Thread thread) {
        thread.start();
    }
}
