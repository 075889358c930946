package com.ak.async;

import com.ak.async.task.NamedTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client's background threads. A NamedTask runs under its name.
 */
public final class TaskExecutor {

    private static final AtomicInteger count = new AtomicInteger();

    public static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskExecutor-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    private TaskExecutor() {
    }

    public final void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String threadName = thread.getName();
                if (task instanceof NamedTask) {
                    thread.setName(((NamedTask) task).getName());
                }
                try {
                    task.run();
                } finally {
                    thread.setName(threadName);
                }
            }
        });
    }
}
