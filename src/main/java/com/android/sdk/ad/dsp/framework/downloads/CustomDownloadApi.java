package com.android.sdk.ad.dsp.framework.downloads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.sdk.ad.dsp.framework.downloads.db.DownloadInfo;
import com.android.sdk.ad.dsp.framework.downloads.db.DownloadTable;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.List;

/**
 * Dsp文件下载框架对外接口.
 */
public class CustomDownloadApi {

    /**
     * 添加下载任务, 文件保存在目录下以下载链接的hashCode命名
     *
     * @return 下载任务Id, 失败返回-1
     */
    public static long addDownloadTask(Context context, String title, String url, String mimeType,
                                       String saveDir, boolean showNotification) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setMimeType(mimeType);
            request.setDownCachePath(saveDir + url.hashCode());
            request.setShowRunningNotification(showNotification);
            return DownloadManager.enqueue(context, request);
        } catch (Throwable e) {
            LogUtils.e("DSP_DOWNLOAD", "<DSP下载>添加下载任务[" + url + "]异常.", e);
            return -1;
        }
    }

    public static int removeDownload(Context context, long downloadId) {
        return DownloadManager.remove(context, downloadId);
    }

    public static Cursor queryDownloadTask(Context context, String[] columns, String where, String[] whereArgs) {
        return DownloadTable.queryDownloadTaskForCursor(context, columns, where, whereArgs);
    }

    /**
     * 删除超过有效时长的下载任务及其文件
     */
    public static void deleteExpireTask(Context context, long expireTime) {
        List<DownloadInfo> downloadInfoList = DownloadTable.queryDownloadTask(context, " "
                + DownloadTable.COLUMN_INSERT_TIME + " < ?", new String[]{String.valueOf(System.currentTimeMillis() - expireTime)});
        if (downloadInfoList == null) {
            return;
        }
        for (DownloadInfo downloadInfo : downloadInfoList) {
            FileUtils.deleteFile(downloadInfo.mDownCachePath);
            DownloadManager.remove(context, downloadInfo.mDownId);
        }
    }
}
