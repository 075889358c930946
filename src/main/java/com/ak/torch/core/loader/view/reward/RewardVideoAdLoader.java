/*
 * Requests reward ads, queues the ready ones and shows them, and is itself the RwdVdViewListener
 * that the ad's view reports to. An ad moves from pendingAds into readyQueue when onAdLoadSuccess
 * arrives for its key, and show polls the head into currentAd and renders it. View callbacks are
 * forwarded to currentAd's listener and mirrored to the app through task objects posted on
 * ListenerHub or AppContext. destroy clears the queue and drops references.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.common.executor.ListenerHub;
import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.AdWrapper;
import com.ak.torch.core.fetch.InterstitialLoader;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardVideoAdLoader implements RwdVdViewListener, TorchRenderRewardAdLoader {
    /**
     * Capacity 1024; offer in onAdLoadSuccess returns false instead of blocking when the queue is
     * full, and that ad is not kept.
     */
    BlockingQueue<AdWrapper> readyQueue = new ArrayBlockingQueue<>(
            1024);
    ConcurrentHashMap<String, AdWrapper> pendingAds = new ConcurrentHashMap<>();
    Activity activity;
    private TorchAdSpace adSpace;
    TorchAdRewordLoaderListener loaderListener;
    boolean preload;
    private InterstitialLoader loader;
    private AdWrapper currentAd;

    public RewardVideoAdLoader(Activity act, TorchAdSpace torchAdSpace, TorchAdRewordLoaderListener listener, boolean isPrefetch) {
        activity = act;
        adSpace = torchAdSpace;
        loaderListener = listener;
        preload = isPrefetch;
        // Registers two sizes on the space: 720x405, a 16:9 landscape shape, and 720x1080, a 2:3
        // portrait shape.
        adSpace.addAdSize(720, 405);
        adSpace.addAdSize(720, 1080);
    }

    @Override
    public final void loadAds() {
        // When the space is missing and a listener exists, the failure is reported and no request
        // is built.
        if (adSpace == null && loaderListener != null) {
            loaderListener.onAdLoadFailed(11000016, "请添加广告位ID");
            return;
        }

        loader = new RewardLoader(this, new AdRequest(8)
                .setAdSpace(adSpace).setLayoutType(3)
                .setRules(PlatformSupport.getBannerPlatforms()));
        loader.load();
    }

    @Override
    public final void destroy() {
        // With the queue set to null, isReady returns false from then on and show only logs.
        if (readyQueue != null) {
            readyQueue.clear();
            readyQueue = null;
        }

        if (pendingAds != null) {
            pendingAds.clear();
        }

        currentAd = null;
        activity = null;
        loaderListener = null;
        adSpace = null;
        loader = null;
    }

    @Override
    public final synchronized boolean isReady() {
        if (readyQueue == null || readyQueue.peek() == null) {
            return false;
        }
        AdWrapper ad = readyQueue.peek();
        return ad.renderer.isReady(ad.adView);
    }

    @Override
    public final synchronized void show() {
        // Both methods are synchronized on this loader and the lock is re-entrant, so the isReady
        // check and the poll see the same head against other synchronized callers.
        if (isReady()) {
            currentAd = readyQueue.poll();
            if (currentAd != null) {
                currentAd.renderer.show(currentAd.listener);
            } else {
                ErrorLogger.log("队列取出为空,无可展示广告");
            }
        } else {
            ErrorLogger.log("无可展示广告");
        }
    }

    @Override
    public final void onAdLoadSuccess(String adKey) {
        // Moves the ad by key; an unknown or repeated key skips the move, yet success is still
        // posted.
        if (pendingAds.containsKey(adKey)) {
            readyQueue.offer(pendingAds.get(adKey));
            pendingAds.remove(adKey);
        }

        ErrorLogger.log("展示广告视频准备好了。。。");
        ListenerHub.post(new AdLoadSuccessTask(this, adKey));
    }

    @Override
    public final void onAdLoadFailed(String adKey, int errorCode, String msg) {
        // The posted failure task carries only the code and message, not the key.
        if (pendingAds.containsKey(adKey)) {
            pendingAds.remove(adKey);
        }

        ListenerHub.post(new AdLoadFailedTask(this, errorCode, msg));
    }

    @Override
    public final void onAdShow(View view) {
        if (currentAd != null && currentAd.listener != null) {
            currentAd.listener.onAdShowed(view, false, 0);
            ErrorLogger.log("激励视频广告展示");
        }
    }

    @Override
    public final void onAdClick(View view, Point downPoint, Point upPoint) {
        if (currentAd != null && currentAd.listener != null) {
            currentAd.listener.onAdClick(activity, view, downPoint, upPoint);
            ErrorLogger.log("激励视频广告点击");
        }
        AppContext.post(new AdClickTask(this));
    }

    /**
     * Forwards every state, then maps 81 to a start task and both 84 and 85 to the finish task;
     * other codes are only forwarded. Nothing happens once onViewClose has cleared currentAd.
     */
    @Override
    public final void onVideoChanged(int state, int progress) {
        if (currentAd != null) {
            if (currentAd.listener != null) {
                currentAd.listener.onVideoChanged(state, progress, 0);
            }

            switch (state) {
                case 81: // 视频开始
                    AppContext.post(new VideoStartTask(this));
                    break;
                case 84: // 跳过
                case 85: // 视频播放完成
                    AppContext.post(new VideoFinishTask(this));
                    break;
                default:
                    break;
            }

            ErrorLogger.log("激励视频状态改变：" + state + "：" + progress);
        }
    }

    @Override
    public final void updateVideoProgress(int progress) {
        if (currentAd != null && currentAd.listener != null) {
            currentAd.listener.updateVideoProgress(progress);
            ErrorLogger.log("激励视频进度更新：" + progress);
        }
    }

    /**
     * Clears currentAd, so later state and progress callbacks are ignored; ViewCloseTask is posted
     * with isCompleted even when there was no current ad.
     */
    @Override
    public final void onViewClose(boolean isCompleted) {
        if (currentAd != null && currentAd.listener != null) {
            currentAd.listener.onAdClosed(0);
            ErrorLogger.log("激励视频广告关闭");

            currentAd = null;
        }
        AppContext.post(new ViewCloseTask(this, isCompleted));
    }
}
