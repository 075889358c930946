package com.android.sdk.ad.dsp.framework.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程调度: 线程池执行任务, 主线程执行UI任务, 异步线程执行(延时)任务.
 */
public class ThreadExecutorProxy {

    private static ThreadExecutorProxy sInstance;

    private final ExecutorService mExecutor;
    private final Handler mMainHandler;
    private final Handler mAsyncHandler;

    private ThreadExecutorProxy() {
        mExecutor = Executors.newCachedThreadPool();
        mMainHandler = new Handler(Looper.getMainLooper());
        HandlerThread asyncThread = new HandlerThread("dsp-async-thread");
        asyncThread.start();
        mAsyncHandler = new Handler(asyncThread.getLooper());
    }

    public static synchronized ThreadExecutorProxy buildInstance() {
        if (sInstance == null) {
            sInstance = new ThreadExecutorProxy();
        }
        return sInstance;
    }

    /**
     * 在线程池中执行任务
     */
    public static void execute(Runnable task) {
        buildInstance().mExecutor.execute(task);
    }

    /**
     * 在主线程中执行任务
     */
    public static void runOnMainThread(Runnable task) {
        buildInstance().mMainHandler.post(task);
    }

    /**
     * 在异步线程中执行任务
     */
    public static void runOnAsyncThread(Runnable task) {
        buildInstance().mAsyncHandler.post(task);
    }

    /**
     * 在异步线程中延时执行任务
     */
    public static void runOnAsyncThread(Runnable task, long delayMillis) {
        buildInstance().mAsyncHandler.postDelayed(task, delayMillis);
    }

    /**
     * 取消尚未执行的任务
     */
    public static void cancel(Runnable task) {
        if (task == null) {
            return;
        }
        buildInstance().mMainHandler.removeCallbacks(task);
        buildInstance().mAsyncHandler.removeCallbacks(task);
    }
}
