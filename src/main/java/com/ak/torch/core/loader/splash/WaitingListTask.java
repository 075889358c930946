/*
 * Starts downloads for the waiting list stored by WaitingListManager. On each run, it checks the
 * network type, reads every stored key, and clears the store. It then parses each key as a JSON
 * item and hands its url, path, file name and tag to FileDownloader, with a callback built from
 * the item's md5.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.log.ErrorLogger;
import com.ak.base.task.TimedTask;
import com.velraria.base.utils.NetworkUtils2;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.FileDownloader;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待项下载任务
 */
final class WaitingListTask extends TimedTask {

    private WaitingListManager owner;

    /**
     * @param waitingListManager 等待列表管理器
     * @param name 任务名称
     */
    WaitingListTask(WaitingListManager waitingListManager, String name) {
        super(name, 1000L);
        this.owner = waitingListManager;
    }

    @Override
    protected final String getKeyPrefix() {
        return StoragePaths.getWaitingListPath();
    }

    @Override
    protected final void onSingleRun() {
        // The task acts only when getNetworkType returns 1; otherwise this run does nothing and
        // the stored entries stay in place.
        if (NetworkUtils2.getNetworkType() == 1) {
            // The iterator is taken before the store is cleared; each key is itself the JSON text
            // of one waiting item.
            Iterator<String> iterator = owner.waitingStore.getJson().keys();
            owner.waitingStore.clear();

            ErrorLogger.debug("startWaitingList..");

            while (iterator.hasNext()) {
                // A JSONException affects only the current key: that entry is dropped from the
                // cleared store, and the loop goes on with the rest.
                try {
                    WaitingListManager.WaitingListItem item = new WaitingListManager.WaitingListItem(new JSONObject(iterator.next()));
                    WaitingListManager.WaitingListCallback callback = new WaitingListManager.WaitingListCallback(item.md5);
                    FileDownloader.getInstance().download(item.url, item.savePath, item.fileName, item.tag, callback);
                } catch (JSONException e) {
                    // 无法解析的条目直接跳过
                }
            }
        }
    }
}
