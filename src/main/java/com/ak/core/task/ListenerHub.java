package com.ak.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The queue that delivers events to listeners: one background thread running the posted tasks in
 * order.
 */
public final class ListenerHub {

    private static ExecutorService executor;

    /**
     * Starts the hub's thread; posting starts it too.
     */
    public static synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "ListenerHub");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public static void post(Runnable task) {
        start();
        executor.execute(task);
    }
}
