package com.ak.torch.core.loader.splash;

import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.request.AdLoadCallback;

/**
 * Hands the loaded splash ad to the loader's listener.
 */
final class SplashLoadedRunnable implements Runnable {

    private final SplashLoadTask task;
    private final AdLoadCallback.AdResponse<TorchNativeSplashAd> response;

    SplashLoadedRunnable(SplashLoadTask task, AdLoadCallback.AdResponse<TorchNativeSplashAd> response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public final void run() {
        if (task.owner.listener != null) {
            task.owner.listener.onAdLoadSuccess(response.data);
        }
    }
}
