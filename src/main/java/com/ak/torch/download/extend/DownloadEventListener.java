package com.ak.torch.download.extend;

import android.support.annotation.NonNull;

import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadRecord;
import com.ak.torch.base.model.AdData2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A part of the APK download manager (notifications, installs) that hears what the manager hears.
 */
interface DownloadEventListener {

    /**
     * @param connected true on Wi-Fi, false on a mobile network
     */
    void onNetworkChanged(boolean connected, ConcurrentHashMap<Integer, DownloadRecord> tasks);

    void onDownloadEvent(DownloadStatus status, @NonNull AdData2 ad);

    /**
     * A tap on one of the download notification's actions (NotifyBuilder.ACTION_*).
     */
    void onNotifyAction(String action, int notifyId, String notifyText, DownloadRecord downloadInfo, @NonNull AdData2 ad);

    void onPackageInstalled(@NonNull String packageName, ConcurrentHashMap<Integer, DownloadRecord> tasks);
}
