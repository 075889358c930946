/*
 * Schedules the offline splash refresh task for one ad space on the shared TaskScheduler. The
 * first setEnabled call starts the cycle with a delay computed by the space's SplashConfig. stop
 * cancels the current task and schedules a polling one 30 seconds out. OfflineSplashTask calls
 * schedule again after each run, so task holds the most recently scheduled task.
 */
package com.ak.torch.plak.offline;

import com.ak.base.log.ErrorLogger;
import com.ak.base.task.TaskScheduler;
import com.ak.base.task.TimedTask;
import com.ak.torch.base.text.KeyFormatter;
import com.ak.torch.shell.base.TorchAdSpace;

public final class OfflineSplashManager {
    private TimedTask task;

    /**
     * Package-visible so OfflineSplashTask and OfflineRequestTask can build requests for this
     * space.
     */
    TorchAdSpace adSpace;

    /**
     * Reloaded on every schedule call. OfflineSplashTask records the request time through it.
     */
    SplashConfigManager.SplashConfig config;

    private boolean started = false;
    public boolean enabled = true;

    public OfflineSplashManager(TorchAdSpace adSpace) {
        this.adSpace = adSpace;
    }

    /**
     * Only the first call schedules; later calls only change the flag.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!started) {
            started = true;
            schedule(false, false);
        }
    }

    public final void stop() {
        // Does nothing until setEnabled has started the cycle.
        if (started) {
            if (task != null) TaskScheduler.getInstance().cancel(task);
            schedule(true, true);
            ErrorLogger.debug("immediateOffline");
        }
    }

    /**
     * immediate picks a fixed 30000 ms delay instead of the config's computed delay; poll is
     * passed on to the TimedTask. For example, a stored interval of 600 gives 600000 ms between
     * runs.
     */
    final void schedule(boolean immediate, boolean poll) {
        config = SplashConfigManager.getInstance().getConfig(KeyFormatter.format(adSpace.getmAdSpaceId(), "^ag{1}"));
        long interval = config.getPollingInterval();
        task = new OfflineSplashTask(this, "offlineSplash_" + adSpace.getmAdSpaceId(), interval, poll);
        if (immediate) task.setDelay(30000L);
        else task.setDelay(config.getNextRequestDelay());
        ErrorLogger.debug("of_task_" + adSpace.getmAdSpaceId() + "_interval:" + interval + "  delat:" + task.getDelay());
        TaskScheduler.getInstance().schedule(task);
    }

}
