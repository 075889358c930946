/*
 * Loads one native splash ad while a timeout timer races the network request. loadAds builds the
 * request, registers an unclaimed flag for its id, posts a SplashTimerStarter and starts a
 * SplashLoadTask. Success, failure and timeout each call acquireRequest, and only the first caller
 * to claim the flag delivers a result to the listener. The package-private fields listener,
 * loadHandle, timer, loadType and maxWaitTime are shared with those task classes, which read and
 * write them directly.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.report.ReportBuilder;
import com.ak.torch.core.request.TimeoutLoadRequest;
import com.ak.torch.core.task.config.CloudSwitchCache;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 原生开屏广告
 */

public final class NativeSplashLoader implements TorchNativeSplashAdLoader {

    TorchAdLoaderListener<TorchNativeSplashAd> listener;
    private TorchAdSpace adSpace;
    TimeoutLoadRequest loadHandle;

    /**
     * Set by SplashTimerStarter and cancelled and cleared by SplashLoadTask when a result arrives.
     */
    Timer timer;

    /**
     * Set once in the constructor, so the reported splash time runs from loader creation, not from
     * the loadAds call.
     */
    private long startTime;

    @Override
    public final void loadAds() {
        AdRequest request = new AdRequest(7).setAdSpace(adSpace).setLayoutType(5);

        // Only type 1 selects the full platform list; any other value, including the default 0,
        // uses the reward platform list.
        if(loadType == 1) {
            request.setPlatformIds(PlatformSupport.getFullPlatforms());
        } else {
            request.setPlatformIds(PlatformSupport.getRewardPlatforms());
        }

        // 在这里缓存初始的须请求 ID
        String requestKey = request.getRequestId();
        // 初始为未处理完成状态
        pendingFlags.put(request.getRequestId(), new AtomicBoolean(false));

        // 开启定时器
        AppContext.post(new SplashTimerStarter(this, requestKey));
        // 执行请求
        new SplashLoadTask(this, request).start();
    }

    /**
     * 外部调用此方法来确定之后的操作
     *
     * @return true - 当前拥有访问所有权
     * false - 访问所有权已被其它线程获取
     */
    final boolean acquireRequest(String requestId) {
        // The flag must already be registered by loadAds for this id. compareAndSet lets exactly
        // one caller per request see true, even if success, failure and timeout arrive on
        // different threads.
        return pendingFlags.get(requestId).compareAndSet(false, true);
    }

    /**
     * Holds one entry per loadAds call, keyed by request id; false means no outcome has been
     * delivered yet.
     */
    private Map<String, AtomicBoolean> pendingFlags = new HashMap<>();

    public NativeSplashLoader(TorchAdSpace adSpace, TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        this.listener = listener;
        this.adSpace = adSpace;
        startTime = Clock.now();

    }

    int loadType = 0;
    @Override
    public final TorchNativeSplashAdLoader setLoadType(int type) {
        this.loadType = type;
        return this;
    }

    /**
     * 广告展示的最大等待时间，单位：毫秒
     */
    long maxWaitTime = 3000;

    @Override
    public final TorchNativeSplashAdLoader setMaxWaitTime(long waitTime) {
        // Waits are clamped and shortened by 50 ms: for example, 100 becomes 150, 200 becomes 150
        // and 3000 becomes 2950.
        if (waitTime < 200)
            this.maxWaitTime = 150;
        else {
            this.maxWaitTime = waitTime - 50;
        }
        return this;
    }

    @Override
    public final void destroy() {
    }

    final void reportCost(boolean success, AdInfo info) {
        // Cost reporting happens only when the cloud switch "splash_cost" is on; it defaults to
        // off.
        if (!CloudSwitchCache.getBoolean("splash_cost", false)) return;

        // With ad info, the report is tied to the loaded ad and its extra data; without it, only
        // the ad space id identifies the report.
        if (info != null) {
            new ReportBuilder(info, 100, 0, 0).setExtra(info.getExtra()).setSplashTime(
                    success, startTime, Clock.now()).track();
        } else {
            new ReportBuilder(adSpace.getmAdSpaceId()).setSplashTime(success,
                    startTime, Clock.now()).track();
        }
    }
}
