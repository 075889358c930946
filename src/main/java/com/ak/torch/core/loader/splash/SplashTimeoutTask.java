/*
 * Fires when the splash wait time runs out. If the dispatcher's request handle exists, it hands
 * the timeout to that handle. Otherwise it claims the request itself and posts a timeout failure.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.app.AppContext;

import java.util.TimerTask;

/**
 * 获取开屏超时任务
 */
final class SplashTimeoutTask extends TimerTask {

    private String requestKey;
    private NativeSplashLoader owner;

    /**
     * 构造函数
     *
     * @param loader 广告加载器
     * @param adRequestId 对应的广告请求ID
     */
    SplashTimeoutTask(NativeSplashLoader loader, String adRequestId) {
        super();

        this.owner = loader;
        this.requestKey = adRequestId;
    }

    @Override
    public final void run() {

        // Once doLoad has stored the handle, the timeout is delegated and this task neither claims
        // the flag nor reports.
        if (owner.loadHandle != null) {
            owner.loadHandle.onTimeout();
            return;
        }

        // 尝试锁定，主要是获取所有权
        if (owner.acquireRequest(requestKey)) {
            owner.reportCost(false, null);
            AppContext.post(new SplashFailedRunnable(owner, 11000013, "splash_time_out"));
        }
    }
}
