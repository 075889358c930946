/*
 * Receives the ads AdFetcher returns for an OnlineSplashLoader and turns the first usable one into
 * a splash result. Ads whose valid date is set but is not today are skipped, and the first
 * remaining ad decides the outcome. A remote video URL is queued for download and the result
 * fails; a local file, or no video at all, yields a TorchNativeSplashAd. Success goes to the
 * loader's callback as loaded or deferred, and every failure goes through loader.reportFailure,
 * which can still serve the cached offline splash.
 */
package com.ak.torch.plak.online;

import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.base.net.AdFetchListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.cache.AdCacheManager;
import com.ak.torch.core.loader.splash.WaitingListManager;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.plak.bean.SplashAdBean;
import com.ak.torch.plak.ad.splash.SplashAdAdapter;
import com.ak.torch.videoplayer.VideoAdRegistry;

import java.util.List;

import org.json.JSONObject;

final class OnlineSplashCallback implements AdFetchListener {

    private OnlineSplashLoader loader;

    OnlineSplashCallback(OnlineSplashLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdsLoaded(final List<AdData2> adData) {
        // If the list is empty or every ad is skipped, this result is left as constructed, and the
        // check after the loop sets code 11000015 unless its status is already SUCCESS or FAILED.
        DownloadResult<TorchNativeSplashAd> splashResult = new DownloadResult<>();
        for (AdData2 ad : adData) {
            // 1. 先检查有效期是否当日
            // 2. 视频缓存
            String splashValidDate = ad.getAdInfo().getValidDate();
            // An empty valid date means the ad is valid on any day.
            if (!TextUtils.isEmpty(splashValidDate)) {
                if (!Clock.formatDate("yyyy-MM-dd", 0).equals(splashValidDate)) {
                    continue;
                }
            }

            INativeAdapter adapter = new SplashAdAdapter(ad, 0);
            String videoUrl = adapter.getContent().optString("video", "");
            if (!videoUrl.equals("") && !videoUrl.startsWith("file://")) {
                ErrorLogger.debug("online splash video downloading..");
                splashResult.status = DownloadResult.Status.FAILED;
                splashResult.message = "online splash video not offline file";
                splashResult.code = 11000014;

                String videoMD5 = adapter.getContent().optString("video_md5", "");
                WaitingListManager.getInstance().enqueue(new WaitingListManager.WaitingListItem(videoUrl,
                        StoragePaths.getDownloadDir(), "", "", videoMD5), null);
            } else {
                ErrorLogger.debug("online splash return");
                splashResult.status = DownloadResult.Status.SUCCESS;
                splashResult.data = new TorchNativeSplashAd(adapter);
                // Video ads are also cached and registered with VideoAdRegistry under the adapter
                // key.
                if (adapter.hasVideo()) {
                    AdCacheManager.cacheAd(ad);
                    VideoAdRegistry.register(adapter.getKey(), adapter);
                }
            }
            // Only the first ad that passes the date check is considered, whatever its outcome.
            break;
        }
        if (splashResult.status == DownloadResult.Status.SUCCESS) {
            // Passes true here, while OnlineSplashLoader passes false when it serves the offline
            // result.
            if (((SplashAdBean) splashResult.data.getINativeAdapter().getAdBean().getDetail()).isDeferred()) {
                loader.callback.onAdDeferred(new AdLoadCallback.AdResponse<TorchNativeSplashAd>(true, -1, splashResult.data));
            } else {
                loader.callback.onAdLoaded(new AdLoadCallback.AdResponse<>(1, true, splashResult.data));
            }
            return;
        } else if (splashResult.status != DownloadResult.Status.FAILED) {
            splashResult.status = DownloadResult.Status.FAILED;
            splashResult.message = "online splash validDate not today";
            splashResult.code = 11000015;
        }
        // Not a timeout, so reportFailure delivers the cached offline splash if it succeeded, and
        // otherwise calls onLoadFailed only when the loader's own result is FAILED.
        loader.reportFailure(splashResult.code, splashResult.message, false);
    }

    @Override
    public final void onFailed(int errorCode, String error) {
        // Fetch errors take the same fallback path as a rejected ad.
        loader.reportFailure(errorCode, error, false);
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
