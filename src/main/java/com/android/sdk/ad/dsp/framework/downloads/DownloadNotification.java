package com.android.sdk.ad.dsp.framework.downloads;

import android.app.Notification;
import android.content.Context;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;

import java.util.Collection;

/**
 * Dsp文件下载框架的下载进度通知.
 */
class DownloadNotification {

    private Context mContext;
    private SystemFacade mSystemFacade;

    DownloadNotification(Context context, SystemFacade systemFacade) {
        mContext = context;
        mSystemFacade = systemFacade;
    }

    /**
     * 为正在下载且可见的下载任务更新进度通知
     */
    public void updateNotification(Collection<DownloadInfo> downloads) {
        for (DownloadInfo info : downloads) {
            if (info.mStatus != 192 || info.mNotificationVisibility == DownloadInfo.VISIBILITY_HIDDEN) {
                continue;
            }
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setContentTitle(info.mTitle);
            builder.setOngoing(true);
            if (info.mTotalBytes > 0) {
                builder.setProgress(100, (int) (info.mCurrentBytes * 100 / info.mTotalBytes), false);
            } else {
                builder.setProgress(100, 0, true);
            }
            mSystemFacade.postNotification(info.mDownId, builder.build());
        }
    }
}
