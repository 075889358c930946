/*
 * Turns the native ad result for a RewardVideoLoader into a RewardVideoAd. When the first ad has
 * video, it is wrapped and delivered to the owner's callback, and a core RewardVideoLoader starts
 * caching its video using the owner's showVideo flag. An ad without video is treated as a failure
 * with code 11000005.
 */
package com.ak.torch.plak.online;

import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.core.ad.RewardVideoAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.request.AdLoadCallback;

import java.util.List;

final class RewardVideoListener implements AdLoadCallback<List<TorchNativeAd>> {

    final RewardVideoLoader owner;

    RewardVideoListener(RewardVideoLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdLoaded(AdResponse<List<TorchNativeAd>> response) {
        // Assumes a non-empty list; only the first ad is checked.
        if (response.data.get(0).hasVideo()) {
            RewardVideoAd rewardVideo = new RewardVideoAd(new RewardVideoEventListener(this));
            rewardVideo.nativeAd = response.data.get(0);
            // The callback fires before video caching starts and before adapter and videoLoader
            // are set on the ad.
            owner.callback.onAdLoaded(new AdLoadCallback.AdResponse(response.status, response.code, rewardVideo));
            INativeAdapter adapter = rewardVideo.nativeAd.getINativeAdapter();
            com.ak.torch.core.loader.view.reward.RewardVideoLoader loader =
                    new com.ak.torch.core.loader.view.reward.RewardVideoLoader(rewardVideo, owner.listener);
            // A null adapter passes a null video config.
            loader.cacheVideo(adapter != null ? adapter.getAdBean().getDetail().getVideoConfig() : null, owner.showVideo);
            rewardVideo.adapter = adapter;
            rewardVideo.videoLoader = loader;
        } else onLoadFailed(1, true, 11000005, "no data");
    }

    @Override
    public void onAdDeferred(AdResponse<List<TorchNativeAd>> response) {

    }

    @Override
    public final void onLoadFailed(int status, boolean first, int code, String message) {
        owner.callback.onLoadFailed(status, first, code, message);
    }

    @Override
    public void onError(int status, String message) {

    }
}
