/*
 * Background task that makes sure the ad's video is in the day's cache folder, stored under the
 * MD5 of its URL. An empty URL fails at once and an existing file goes straight to
 * VideoDownloadCallback. Otherwise the file is downloaded now or queued in WaitingListManager,
 * depending on the flag.
 */
package com.ak.torch.core.loader.view.reward;

import android.text.TextUtils;

import com.ak.base.hash.HashUtils;
import com.ak.common.task.BaseTask;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.base.model.AdMaterial;
import com.ak.torch.core.loader.splash.WaitingListManager;

import java.io.File;

final class VideoDownloadTask extends BaseTask {
    final RewardVideoLoader loader;
    final AdMaterial ad;
    private boolean isVideoCache;

    /**
     * The tag and the 99 go to BaseTask; the flag comes from cacheVideo's isOnlyWifi argument.
     */
    VideoDownloadTask(RewardVideoLoader rewardVideoLoader, String rwd_vd_clean, AdMaterial adMaterial, boolean isDefaultStartCache) {
        super(rwd_vd_clean, 99);
        loader = rewardVideoLoader;
        ad = adMaterial;
        isVideoCache = isDefaultStartCache;
    }

    @Override
    public final Object call() {
        String videoUrl = ad.getJson(true).optString("video");
        if (TextUtils.isEmpty(videoUrl)) {
            // url为空，一般情况为非视频广告返回，直接回调错误
            RewardVideoLoader loader = this.loader;
            loader.notifyLoadFailed(loader.adWrapper.getAdKey(), 30030002, "返回非视频广告");
        } else {
            // Hashing the URL gives a fixed-length file name, so the same URL maps to the same
            // file and a repeat request that day finds it cached.
            String md5 = HashUtils.md5(videoUrl);
            RewardVideoLoader.CachePaths cachePath = loader.cachePaths;
            DownloadListener2 callback = new VideoDownloadCallback(this);
            // 判断是否存在，已存在直接回调下载完成
            File file = new File(cachePath.getFullPath() + md5);
            if (file.exists()) {
                // A cached file skips the download but still goes through the MD5 check in the
                // callback, with an empty url.
                callback.onDownloaded("", file);
            } else {
                // True downloads at once with the same callback; false hands the same folder, name
                // and callback to the waiting list instead.
                if (isVideoCache) {
                    FileDownloader.getInstance().download(videoUrl, cachePath.getFullPath(), md5, "", callback);
                } else {
                    // 等待队列
                    WaitingListManager.getInstance().enqueue(
                            new WaitingListManager.WaitingListItem(videoUrl, cachePath.getFullPath(), md5, ""), callback);
                }
            }
        }
        return null;
    }
}
