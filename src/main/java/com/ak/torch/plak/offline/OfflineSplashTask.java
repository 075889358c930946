/*
 * Runs one offline splash refresh for the manager's ad space. It first deletes the files in the
 * space directory whose names Clock.compareDate rates 1 against today's yyyy-MM-dd date. It then
 * builds an offline-rule ad request and starts an OfflineRequestTask with it. Finally it stamps
 * the request time and asks the manager to schedule the next run, so the next delay is computed
 * from this run.
 */
package com.ak.torch.plak.offline;

import com.ak.base.store.FileIo;
import com.ak.base.task.TimedTask;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.AdRules;
import com.ak.torch.base.model.DisplayConfig;
import com.ak.torch.base.text.KeyFormatter;

import java.io.File;
import java.text.ParseException;

final class OfflineSplashTask extends TimedTask {

    /**
     * Shared with OfflineRequestTask, which reads the ad space through it.
     */
    final OfflineSplashManager manager;

    OfflineSplashTask(OfflineSplashManager manager, String name, long interval, boolean poll) {
        super(name, interval, poll);
        this.manager = manager;
    }

    @Override
    protected void onSingleRun() {
        // clear other day caches
        File[] caches = new File(StoragePaths.getAdSpaceDir(manager.adSpace.getmAdSpaceId())).listFiles();
        // listFiles returns null when the directory is missing or not a directory, and then no
        // cleanup is attempted.
        if (caches != null) {
            for (File cache : caches) {
                try {
                    // File names are parsed as yyyy-MM-dd. A name that fails to parse throws
                    // ParseException, which is only printed, and the file stays in place.
                    if (Clock.compareDate(Clock.formatDate("yyyy-MM-dd", 0), cache.getName(), "yyyy-MM-dd") == 1) {
                        FileIo.delete(cache);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        AdRequest request = new AdRequest(7);
        request.setLayoutType(5);
        request.setPlatformIds(PlatformSupport.getFullPlatforms());
        request.setAdSpace(manager.adSpace);
        AdRules rules = new AdRules();
        rules.applyOfflineRule(); // 离线广告请求的rule;
        request.setRules(rules);
        DisplayConfig config = new DisplayConfig();
        config.setMode(1);
        config.setAppKey(KeyFormatter.format(TorchConfig.appKey, "^ag{1}"));
        config.setSpaceKey(KeyFormatter.format(manager.adSpace.getmAdSpaceId(), "^ag{1}"));
        request.setSlotConfig(config);
        new OfflineRequestTask(this, request).start();
        // Must come before schedule: getNextRequestDelay reads this timestamp, and without it the
        // delay would be computed from the previous request time.
        manager.config.recordRequestTime();
        // Reschedules a polling task using the config's computed delay rather than the fixed 30
        // seconds.
        manager.schedule(false, true);
    }

    @Override
    protected String getKeyPrefix() {
        // Keys for this task live under the process directory with a single_process_ prefix.
        return StoragePaths.getProcessDir() + "single_process_";
    }
}
