/*
 * Loads the offline splash ad list for the space of its owning OfflineSplashTask. When the
 * InterstitialLoader base calls doLoad, it builds a request and hands it, together with itself, to
 * AdListRequest.
 */
package com.ak.torch.plak.offline;

import com.velraria.base.utils.DeviceInfo;
import com.ak.torch.base.config.PlatformSupport;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.model.AdRules;
import com.ak.torch.base.model.DisplayConfig;
import com.ak.torch.base.text.KeyFormatter;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.plak.loader.online.AdListRequest;

import java.util.List;

final class OfflineRequestTask extends InterstitialLoader<List<AdData2>> {

    /**
     * Used only to reach the manager's ad space. It is set once, in the constructor.
     */
    private OfflineSplashTask task;

    OfflineRequestTask(OfflineSplashTask task, AdRequest request) {
        super(request);
        this.task = task;
    }

    @Override
    protected void doLoad(AdRequest request) {
        // The request is built here with the same settings OfflineSplashTask.onSingleRun uses:
        // type 7, layout 5, all platforms, offline rules and slot mode 1.
        AdRequest adRequest = new AdRequest(7);
        adRequest.setLayoutType(5);
        adRequest.setPlatformIds(PlatformSupport.getFullPlatforms());
        adRequest.setAdSpace(task.manager.adSpace);
        AdRules rules = new AdRules();
        rules.applyOfflineRule();
        adRequest.setRules(rules);
        DisplayConfig config = new DisplayConfig();
        config.setMode(1);
        // Both keys go through KeyFormatter with the same pattern the manager uses to look up its
        // SplashConfig, so the space key matches that config's id.
        config.setAppKey(KeyFormatter.format(TorchConfig.appKey, "^ag{1}"));
        config.setSpaceKey(KeyFormatter.format(task.manager.adSpace.getmAdSpaceId(), "^ag{1}"));
        adRequest.setSlotConfig(config);
        DeviceInfo.getRandomUuid();

        new AdListRequest(adRequest, this).request();
    }

}
