package com.ak.async.task;

/**
 * A background job that TaskExecutor runs on a thread named after it.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    /**
     * @param priority the job's rank among queued jobs; TaskExecutor starts every job at once
     */
    public NamedTask(String name, int priority) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
