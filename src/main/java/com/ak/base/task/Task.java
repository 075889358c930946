package com.ak.base.task;

/**
 * A unit of work for TaskScheduler. It runs once after its delay (type 1) unless an interval is
 * set, which makes it repeat at that rate.
 */
public abstract class Task implements Runnable {

    private final String key = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    private int type = 1;
    private long delay;
    private long interval;

    @Override
    public final void run() {
        execute();
    }

    protected abstract void execute();

    public final String getKey() {
        return key;
    }

    public final int getType() {
        return type;
    }

    public final long getDelay() {
        return delay;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final long getInterval() {
        return interval;
    }

    /**
     * Makes the task repeat every interval milliseconds.
     */
    public final void setInterval(long interval) {
        this.interval = interval;
        this.type = 2;
    }
}
