/*
 * Serves splash ads that were saved to disk ahead of time. Files sit in a per-ad-space folder for
 * the date, and OfflineFileFilter keeps only the unexpired ones. loadOfflineAd parses each file
 * into ad data, requires the video, and when the space's offline manager is enabled also the
 * images, to be local files. It then wraps the first usable ad in a TorchNativeSplashAd. Failures
 * come back as a DownloadResult with a numeric code and a message, not as exceptions.
 */
package com.ak.torch.plak;

import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.dispatch.AdDispatcher;
import com.ak.torch.plak.offline.OfflineSplashManager;
import com.ak.torch.plak.ad.offline.OfflineSplashRegistry;
import com.ak.torch.plak.ad.splash.SplashAdAdapter;
import com.ak.torch.videoplayer.VideoAdRegistry;

import java.io.File;

import org.json.JSONObject;

/**
 * 加载离线广告数据（splash）
 */
public final class OfflineAdLoader {

    private static boolean isLocalUrl(String url) {
        return url.equals("") || url.startsWith("file://");
    }

    /**
     * 判断广告资源是否可用
     */
    public static boolean hasValidOfflineCache(String adSpace) {
        try {
            // Builds the folder path from the ad-space directory and the date formatted as
            // yyyy-MM-dd with offset 0.
            File file = new File(StoragePaths.getAdSpaceDir(adSpace) + Clock.formatDate("yyyy-MM-dd", 0) + "/");
            String[] list = file.list();
            if (list != null && list.length > 0) {
                // Only the first listed name is read, without the expiry filter. The number sits
                // between the first underscore past index 0 and the next one: for "a_5000_x",
                // start is 2 and end is 6, giving 5000, which is over 1000. A name with no
                // underscore gives start 0 and end -1, so the result is false.
                int start = list[0].indexOf("_", 1) + 1;
                int end = list[0].indexOf("_", start);
                if (end != -1) {
                    long expires = Long.parseLong(list[0].substring(start, end));
                    return expires > 1000;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * 加载开屏离线广告数据
     */
    public static DownloadResult<TorchNativeSplashAd> loadOfflineAd(String adSpace) {
        File file = new File(StoragePaths.getAdSpaceDir(adSpace) + Clock.formatDate("yyyy-MM-dd", 0) + "/");
        // File.list returns null when the folder does not exist, which falls into the "no offline"
        // branch below, as does a folder whose files have all expired.
        String[] list = file.list(new OfflineFileFilter());

        DownloadResult<TorchNativeSplashAd> result = new DownloadResult<>();

        if (list != null && list.length > 0) {
            for (String name : list) {
                try {
                    File offlineData = new File(file, name);
                    String content = FileIo.read(offlineData);
                    JSONObject jsonObject = new JSONObject(content);
                    AdData2 adData = AdDispatcher.getInstance().createAdData(1, jsonObject);
                    if (adData != null) {
                        JSONObject adObject = adData.getAdInfo().toJson(false);
                        // A non-local video ends the whole load at once with code 11000011; later
                        // files are not tried.
                        if (!isLocalUrl(adObject.optString("video", ""))) {
                            result.status = DownloadResult.Status.FAILED;
                            result.code = 11000011;
                            result.message = "video not offline";
                            return result;
                        } else {
                            OfflineSplashManager offlineManager = OfflineSplashRegistry.getInstance().getManager(adSpace);
                            // Images must be local only when an enabled offline manager exists for
                            // the space. With no manager, or a disabled one, remote images are
                            // accepted.
                            if (offlineManager == null || !offlineManager.enabled || (isLocalUrl(adObject.optString("contentimg", "")) && isLocalUrl(adObject.optString("logo", "")) && isLocalUrl(adObject.optString("linkedimg", "")))) {
                                result.status = DownloadResult.Status.SUCCESS;
                                SplashAdAdapter splashAdModel = new SplashAdAdapter(adData, 2);
                                // Only video ads are cached and registered under their key, so the
                                // video player can look the adapter up later.
                                if (splashAdModel.hasVideo()) {
                                    AdCacheManager.cacheAd(adData);
                                    VideoAdRegistry.register(splashAdModel.getKey(), splashAdModel);
                                }
                                result.data = new TorchNativeSplashAd(splashAdModel);
                            } else {
                                result.status = DownloadResult.Status.FAILED;
                                result.code = 11000010;
                                result.message = "image not offline";
                                return result;
                            }
                        }
                        return result;
                    }
                } catch (Exception e) {
                    // A broken file records failure code 11000012 but the loop goes on, so a later
                    // valid file overwrites this result with success.
                    result.status = DownloadResult.Status.FAILED;
                    result.code = 11000012;
                    result.message = e.toString();
                    ErrorLogger.logError(e);
                }
            }
        } else {
            //NO_OFFLINE_DATA
            result.status = DownloadResult.Status.FAILED;
            // Reached when the folder is missing or no file passed the expiry filter.
            result.code = 11000009;
            result.message = "no offline";
        }
        return result;
    }
}
