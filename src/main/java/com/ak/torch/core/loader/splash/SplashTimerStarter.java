/*
 * Runs on the thread used by AppContext.post and schedules a SplashTimeoutTask after the owner's
 * maxWaitTime.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.log.ErrorLogger;

import java.util.Timer;

/**
 * 启动超时定时器
 */
final class SplashTimerStarter implements Runnable {

    private String requestKey;
    private NativeSplashLoader owner;

    SplashTimerStarter(NativeSplashLoader loader, String requestKey) {
        this.owner = loader;
        this.requestKey = requestKey;
    }

    @Override
    public final void run() {

        // 开启计时器
        owner.timer = new Timer();
        try {
            // Scheduling errors are logged rather than thrown, so a failed schedule leaves the
            // request with no timeout.
            owner.timer.schedule(new SplashTimeoutTask(owner, requestKey), owner.maxWaitTime);
        } catch (Throwable th) {
            ErrorLogger.logError(th);
        }
    }
}
