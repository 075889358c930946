/*
 * Loads a splash ad for one space by combining OfflineAdLoader's cached result with an online
 * fetch run on TaskExecutor. splashResult holds the offline result, and every failure or timeout
 * path tries it first through dispatchCachedSplash. Mode 0 uses a valid offline cache and fetches
 * online only when loading it did not succeed; with no valid cache, it starts the fetch and loads
 * the offline result as a fallback. Mode 1 uses the offline result alone. With no network, the
 * load fails at once with 11000004.
 */
package com.ak.torch.plak.online;

import com.ak.async.TaskExecutor;
import com.velraria.base.utils.NetworkUtils2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.core.request.TimeoutLoadRequest;
import com.ak.torch.plak.OfflineAdLoader;
import com.ak.torch.plak.bean.SplashAdBean;

public final class OnlineSplashLoader implements TimeoutLoadRequest {

    AdRequest adRequest;

    /**
     * Boot mode. When the network is connected, values other than 0 and 1 make request do nothing.
     */
    private int mode;

    /**
     * Stays null until request loads the offline ad, so a non-timeout failure before then reports
     * nothing.
     */
    private DownloadResult<TorchNativeSplashAd> splashResult;

    AdLoadCallback<TorchNativeSplashAd> callback;

    public OnlineSplashLoader(AdRequest adRequest, int bootMode, AdLoadCallback<TorchNativeSplashAd> callback) {
        this.adRequest = adRequest;
        this.mode = bootMode;
        this.callback = callback;
    }

    @Override
    public final void request() {
        if (NetworkUtils2.isNetworkConnected()) {
            switch (mode) {
                case 0:
                    if (OfflineAdLoader.hasValidOfflineCache(adRequest.getAdSpace().getmAdSpaceId())) {
                        splashResult = OfflineAdLoader.loadOfflineAd(adRequest.getAdSpace().getmAdSpaceId());
                        if (!dispatchCachedSplash()) {
                            TaskExecutor.getInstance().execute(new OnlineSplashLocalTask(this, "online_splash"));
                        }
                    } else {
                        // The fetch is queued first; splashResult is then filled as the fallback
                        // for a fetch failure or a timeout.
                        TaskExecutor.getInstance().execute(new OnlineSplashNetTask(this, "online_splash"));
                        splashResult = OfflineAdLoader.loadOfflineAd(adRequest.getAdSpace().getmAdSpaceId());
                    }
                    break;
                case 1:
                    splashResult = OfflineAdLoader.loadOfflineAd(adRequest.getAdSpace().getmAdSpaceId());
                    // Same dispatch as dispatchCachedSplash, except that a failed offline result
                    // is reported right away with its own code and message.
                    if (splashResult.status == DownloadResult.Status.SUCCESS) {
                        if (((SplashAdBean) splashResult.data.getINativeAdapter().getAdBean().getDetail()).isDeferred()) {
                            callback.onAdDeferred(new AdLoadCallback.AdResponse<TorchNativeSplashAd>(false, -1, splashResult.data));
                        } else {
                            callback.onAdLoaded(new AdLoadCallback.AdResponse<>(1, false, splashResult.data));
                        }
                        break;
                    }
                    callback.onLoadFailed(1, false, splashResult.code, splashResult.message);
                    break;
            }
        } else {
            callback.onLoadFailed(1, true, 11000004, "network not connected");
        }
    }

    /**
     * A successful cached splash wins first. Otherwise a timeout goes to onError, and any other
     * failure goes to onLoadFailed only when the offline result exists and is FAILED. Example: the
     * online fetch fails while the offline load succeeded, so the offline ad is delivered.
     */
    void reportFailure(int code, String message, boolean timedOut) {
        if (!dispatchCachedSplash()) {
            if (timedOut) callback.onError(code, message);
            else if (splashResult != null && splashResult.status == DownloadResult.Status.FAILED)
                callback.onLoadFailed(1, true, code, message);
        }
    }

    /**
     * Returns true once it has delivered the offline ad, as deferred or loaded according to the
     * bean's flag.
     */
    private boolean dispatchCachedSplash() {
        if (splashResult != null && splashResult.status == DownloadResult.Status.SUCCESS) {
            if (((SplashAdBean) splashResult.data.getINativeAdapter().getAdBean().getDetail()).isDeferred()) {
                callback.onAdDeferred(new AdLoadCallback.AdResponse<TorchNativeSplashAd>(false, -1, splashResult.data));
            } else {
                callback.onAdLoaded(new AdLoadCallback.AdResponse<>(1, false, splashResult.data));
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onTimeout() {
        // The timeout code 11000013 goes through the same fallback as fetch failures.
        reportFailure(11000013, "splash_time_out", true);
    }
}
