/*
 * Checks a downloaded video for VideoDownloadTask. The file must exist and match video_md5 from
 * the material JSON; then its absolute path is written into the material, which becomes the
 * loader's cachedVideo, and success is reported. A missing file, a failed check or any exception
 * ends in notifyLoadFailed with its own code, and a failed check also deletes the file.
 */
package com.ak.torch.core.loader.view.reward;

import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.ak.torch.base.download.DownloadListener2;

import java.io.File;

final class VideoDownloadCallback implements DownloadListener2 {
    private VideoDownloadTask task;

    VideoDownloadCallback(VideoDownloadTask videoDownloadTask) {
        this.task = videoDownloadTask;
    }

    @Override
    public final void onDownloaded(String url, File file) {
        RewardVideoLoader loader = this.task.loader;
        try {
            // 先判断file是否存在，在做MD5校验
            if (file != null && file.exists()) {
                String videoMd5 = this.task.ad.getJson(true).optString("video_md5");
                if (FileIo.verifyMd5(file, videoMd5)) {
                    String path = file.getAbsolutePath();
                    this.task.ad.setVideo(path);
                    loader.cachedVideo = this.task.ad;

                    // 预加载成功，回调预加载成功
                    loader.listener.onAdLoadSuccess(loader.adWrapper.getAdKey());
                    // Set after the success callback, so a listener that checks isCacheReady
                    // inside onAdLoadSuccess still sees false.
                    loader.cacheReady = true;
                    ErrorLogger.log("激励视频广告预加载成功:" + path);
                    return;
                }
                // md5校验未通过回调失败
                loader.notifyLoadFailed(loader.adWrapper.getAdKey(), 30030003, "激励视频MD5校验未通过");
                // md5校验不通过删除视频
                FileIo.deleteFile(file);
                // 视频文件不存在回调错误
            } else {
                loader.notifyLoadFailed(loader.adWrapper.getAdKey(), 30030001, "广告缓存文件为空");
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
            loader.notifyLoadFailed(loader.adWrapper.getAdKey(), 30030004, "文件 Exception:" + e.getMessage());
        }
    }

    @Override
    public final void onDownloadFailed(String url, String reason) {
        RewardVideoLoader loader = this.task.loader;
        loader.notifyLoadFailed(loader.adWrapper.getAdKey(), 30030001, reason);
    }
}
