/*
 * Finishes the file check that ApkDownloadManager.onEvent starts for a completed download. It
 * holds everything needed to act on the hub's boolean result. On success it forwards the status
 * and saves the ad. On failure it deletes the file, informs the install extension, and re-sends
 * the status through onEvent as state 7 with error 13060012.
 */
package com.ak.torch.download.extend;

import com.ak.async.hub.HubCallback;
import com.ak.async.hub.ListenerHub;
import com.ak.base.event.bus.Event;
import com.ak.base.event.bus.EventData;
import com.ak.download.DownloadStatus;
import com.ak.download.model.DownloadRecord;
import com.ak.torch.base.model.AdData2;

import java.io.File;

final class DownloadFinishCallback
        implements HubCallback {
    private ApkDownloadManager outer;
    private DownloadStatus downloadInfo;
    private AdData2 apkTask;
    private DownloadRecord downloadRecord;
    private File apkFile;
    private EventData event;
    private Event callbackEvent;

    DownloadFinishCallback(ApkDownloadManager apkdownloadmanager, DownloadStatus downloadinfo, AdData2 task, DownloadRecord record, File file, EventData eventdata, Event sourceEvent) {
        outer = apkdownloadmanager;
        downloadInfo = downloadinfo;
        apkTask = task;
        downloadRecord = record;
        apkFile = file;
        event = eventdata;
        callbackEvent = sourceEvent;
    }

    @Override
    public final Object onResult(ListenerHub listenerhub) {
        // The verdict is stored on the shared status object, so every extension that later
        // receives it can read success.
        downloadInfo.success = (Boolean) listenerhub.getResult();
        if ((Boolean) listenerhub.getResult()) {
            if (apkTask != null) {
                ApkDownloadManager.forwardDownloadEvent(outer, downloadInfo, apkTask);
            }
            // The ad is saved even when no in-memory task exists; saveFinishedTask then tries the
            // waiting map.
            ApkDownloadManager.saveFinishedTask(outer, downloadRecord.getAdKey(), apkTask);
         } else {
             //删除文件
             apkFile.delete();
             if (apkTask != null && outer.installExtension != null) {
                 outer.installExtension.onDownloadEvent(downloadInfo, apkTask);
             }
             //以失败状态重新分发事件
             downloadInfo.state = 7;
             downloadInfo.errorCode = 13060012;
             // The error message is the record's code turned into text.
             downloadInfo.errorMessage = downloadRecord.getCode() + "";
             event.payload = downloadInfo;
             outer.onEvent(callbackEvent, event);
         }

        return null;
    }

}
