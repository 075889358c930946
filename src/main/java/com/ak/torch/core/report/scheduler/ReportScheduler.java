package com.ak.torch.core.report.scheduler;

import com.ak.base.task.Task;
import com.ak.base.task.TaskScheduler;
import com.ak.torch.core.queue.ReportQueue;

/**
 * Flushes the report queue once a minute.
 */
public final class ReportScheduler extends Task {

    private static ReportScheduler instance;

    public static synchronized void start() {
        if (instance == null) {
            instance = new ReportScheduler();
            instance.setDelay(60 * 1000L);
            instance.setInterval(60 * 1000L);
            TaskScheduler.getInstance().schedule(instance);
        }
    }

    @Override
    protected final void execute() {
        ReportQueue.getInstance().flush();
    }
}
