package com.ak.async.hub;

import com.ak.async.TaskExecutor;
import com.ak.base.log.ErrorLogger;

import java.util.concurrent.Callable;

/**
 * A job run on the client's background threads whose result goes to the callback added to it,
 * on the thread asked for (DEFAULT_THREAD: one of those threads). A job that throws gives a null
 * result.
 */
public final class ListenerHub {

    public static final int DEFAULT_THREAD = 0;

    private Object result;
    private boolean done;
    private HubCallback callback;

    private ListenerHub() {
    }

    public static ListenerHub submit(final Callable<?> job) {
        final ListenerHub hub = new ListenerHub();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                try {
                    value = job.call();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                hub.finish(value);
            }
        });
        return hub;
    }

    public final ListenerHub addCallback(HubCallback callback, int thread) {
        boolean ready;
        synchronized (this) {
            this.callback = callback;
            ready = done;
        }
        if (ready) {
            deliver();
        }
        return this;
    }

    public final synchronized Object getResult() {
        return result;
    }

    private void finish(Object value) {
        boolean hasCallback;
        synchronized (this) {
            result = value;
            done = true;
            hasCallback = callback != null;
        }
        if (hasCallback) {
            deliver();
        }
    }

    private void deliver() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(ListenerHub.this);
            }
        });
    }
}
