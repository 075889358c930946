package com.ak.torch.core.loader.view.reward;

import android.view.View;

/**
 * A tap on the logo is a click on the ad.
 */
final class LogoClickListener implements View.OnClickListener {
    private final RewardVideoActivity activity;

    LogoClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.hasListener()) {
            activity.listener.onAdClick(view, null, null);
        }
    }
}
