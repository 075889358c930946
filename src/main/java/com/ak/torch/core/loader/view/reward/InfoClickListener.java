package com.ak.torch.core.loader.view.reward;

import android.view.View;

/**
 * A tap on the ad's details is a click on the ad.
 */
final class InfoClickListener implements View.OnClickListener {
    private final RewardVideoActivity activity;

    InfoClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.hasListener()) {
            activity.listener.onAdClick(view, null, null);
        }
    }
}
