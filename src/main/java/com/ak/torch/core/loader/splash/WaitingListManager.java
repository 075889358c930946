package com.ak.torch.core.loader.splash;

import android.text.TextUtils;

import com.ak.base.hash.HashUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.store.JsonPrefs;
import com.ak.base.task.TaskScheduler;
import com.velraria.base.utils.JsonHelper;
import com.velraria.base.utils.NetworkUtils2;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Downloads held back until Wi-Fi. An item queued off Wi-Fi is stored (the key of each stored
 * entry is the item's JSON) and downloaded by the waiting-list task on a later start on Wi-Fi.
 */
public final class WaitingListManager {

    private static WaitingListManager instance;

    final JsonPrefs waitingStore = new JsonPrefs(StoragePaths.getWaitingListPath(), "entries");

    public static synchronized WaitingListManager getInstance() {
        if (instance == null) {
            instance = new WaitingListManager();
        }
        return instance;
    }

    private WaitingListManager() {
    }

    /**
     * Runs the stored downloads now, if the device is on Wi-Fi.
     */
    public static void prepare() {
        TaskScheduler.getInstance().schedule(new WaitingListTask(getInstance(), "waiting_task"));
    }

    /**
     * Downloads the item now on Wi-Fi, otherwise stores it. Without a listener the download's
     * MD5 is checked by a WaitingListCallback.
     */
    public final synchronized void enqueue(WaitingListItem item, DownloadListener2 listener) {
        if (NetworkUtils2.getNetworkType() == 1) {
            FileDownloader.getInstance().download(item.url, item.savePath, item.fileName, item.tag,
                    listener != null ? listener : new WaitingListCallback(item.md5));
        } else {
            waitingStore.putString(item.toJson().toString(), "");
            waitingStore.save();
        }
    }

    public static final class WaitingListItem {
        final String url;
        final String savePath;
        final String fileName;
        final String tag;
        final String md5;

        WaitingListItem(JSONObject json) {
            this(json.optString("url"), json.optString("savePath"), json.optString("fileName"),
                    json.optString("tag"), json.optString("extra"));
        }

        public WaitingListItem(String url, String savePath, String fileName, String tag) {
            this(url, savePath, fileName, tag, "");
        }

        /**
         * @param md5 the expected MD5 of the file, checked after the download
         */
        public WaitingListItem(String url, String savePath, String fileName, String tag, String md5) {
            this.url = url;
            this.savePath = savePath;
            this.fileName = fileName;
            this.tag = tag;
            this.md5 = md5;
        }

        final JSONObject toJson() {
            JSONObject json = new JSONObject();
            JsonHelper.put(json, "url", url);
            JsonHelper.put(json, "savePath", savePath);
            JsonHelper.put(json, "fileName", fileName);
            JsonHelper.put(json, "tag", tag);
            JsonHelper.put(json, "extra", md5);
            return json;
        }
    }

    /**
     * Deletes a downloaded file whose MD5 is not the expected one.
     */
    public static final class WaitingListCallback implements DownloadListener2 {
        private final String md5;

        public WaitingListCallback(String md5) {
            this.md5 = md5;
        }

        @Override
        public final void onDownloadCompleted(String key, File file) {
            try {
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(HashUtils.fileMd5(file))) {
                    file.delete();
                    ErrorLogger.log("waiting download md5 mismatch: " + key);
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public final void onDownloadFailed(String key, String error) {
            ErrorLogger.log("waiting download failed: " + key + " " + error);
        }
    }
}
