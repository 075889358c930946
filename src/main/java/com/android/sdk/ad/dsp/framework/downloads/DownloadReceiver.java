package com.android.sdk.ad.dsp.framework.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

/**
 * Dsp文件下载框架的广播接收者: 网络切换和定时重试时刷新下载任务.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("DSP_DOWNLOAD", "<DSP下载>DownloadReceiver.onReceive(" + action + ")");
        DownloadManager.updateDownloadTask(context, "android.net.conn.CONNECTIVITY_CHANGE".equals(action));
    }
}
