package com.ak.torch.core.task.config;

import com.ak.base.task.TaskScheduler;
import com.ak.base.task.TimedTask;
import com.ak.torch.base.config.StoragePaths;

/**
 * Refreshes the remote switches from their store at most once a day across the app's processes;
 * it checks every hour.
 */
public final class CoreUpdateTask extends TimedTask {

    private static CoreUpdateTask instance;

    private CoreUpdateTask() {
        super("core_update", 24 * 60 * 60 * 1000L);
    }

    public static synchronized void start() {
        if (instance == null) {
            instance = new CoreUpdateTask();
            instance.setInterval(60 * 60 * 1000L);
            TaskScheduler.getInstance().schedule(instance);
        }
    }

    @Override
    protected final void onSingleRun() {
        CloudSwitchCache.load();
    }

    @Override
    protected final String getKeyPrefix() {
        return StoragePaths.getProcessDir();
    }
}
