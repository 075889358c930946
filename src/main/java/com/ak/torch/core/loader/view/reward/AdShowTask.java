package com.ak.torch.core.loader.view.reward;

import com.ak.base.log.ErrorLogger;

/**
 * Tells the page's listener the ad is shown.
 */
final class AdShowTask implements Runnable {
    private final RewardVideoActivity activity;
    private final String name;

    AdShowTask(RewardVideoActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final void run() {
        ErrorLogger.log(name);
        if (activity.hasListener()) {
            activity.listener.onAdShow(activity.rootLayout);
        }
    }
}
