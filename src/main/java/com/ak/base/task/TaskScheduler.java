/*
 * Process-wide singleton that runs Task objects on a four-thread scheduled pool and keeps each
 * resulting future under the task's key, so that the task can later be cancelled by that key.
 */
package com.ak.base.task;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    private static TaskScheduler instance;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    private ScheduledThreadPoolExecutor executor;
    private ConcurrentHashMap<String, ScheduledFuture<?>> futures;

    private TaskScheduler() {
        try {
            executor = new ScheduledThreadPoolExecutor(4);
        } catch (Throwable ignored) {
        }
        futures = new ConcurrentHashMap<>(8);
    }

    /**
     * Recreates the pool if the constructor's attempt failed and left it null.
     */
    private ScheduledThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(4);
        }
        return executor;
    }

    final public void schedule(Task task) {
        if (task == null) {
            return;
        }
        try {
            ScheduledFuture<?> future;
            // type 1 runs once, any other type repeats at a fixed rate
            if (task.getType() == 1) {
                future = getExecutor().schedule(task, task.getDelay(), TimeUnit.MILLISECONDS);
            } else {
                future = getExecutor().scheduleAtFixedRate(task, task.getDelay(), task.getInterval(), TimeUnit.MILLISECONDS);
            }
            // Scheduling again under an existing key replaces the stored future, so cancel reaches
            // only the newest one.
            futures.put(task.getKey(), future);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unknown keys are ignored; cancel(true) may interrupt a run in progress.
     */
    final public void cancel(Task task) {
        if (task != null) {
            if (!futures.containsKey(task.getKey())) {
                return;
            }
            futures.get(task.getKey()).cancel(true);
            futures.remove(task.getKey());
        }
    }
}
