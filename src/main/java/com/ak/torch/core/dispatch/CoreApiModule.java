package com.ak.torch.core.dispatch;

import com.ak.torch.base.module.ApiModuleBase;
import com.ak.torch.core.loader.view.reward.RewardVideoActivity;
import com.ak.torch.landingpage.LandingPageBridge;
import com.ak.torch.plak.reward.download.RewardDownloadActivity;

/**
 * The core's own module (type 3, codes 1030xx), always loaded. 103003 (a screen type) gives a new
 * screen for TorchActivity: 1 the landing page, 2 the reward video, 3 the reward app page; null
 * for another type.
 */
final class CoreApiModule extends ApiModuleBase {

    @Override
    public final int getModuleType() {
        return 3;
    }

    @Override
    public final String getModuleName() {
        return "core";
    }

    @Override
    public final Object invoke(int code, Object... args) {
        if (code != 103003) {
            return null;
        }
        switch ((Integer) args[0]) {
            case 1:
                return new LandingPageBridge();
            case 2:
                return new RewardVideoActivity();
            case 3:
                return new RewardDownloadActivity();
            default:
                return null;
        }
    }
}
