package com.ak.torch.core.loader.view.reward;

import android.view.View;

/**
 * A tap on the countdown leaves the page once it may be left.
 */
final class SkipClickListener implements View.OnClickListener {
    private final RewardVideoActivity activity;

    SkipClickListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.skipButton.isClickable()) {
            activity.exitReward();
        }
    }
}
