package com.ak.torch.core.loader.view.reward;

import android.view.View;

/**
 * Once the video plays (from any position): the countdown shows and the end picture goes.
 */
final class PlaybackStartTask implements Runnable {
    private final RewardVideoActivity activity;

    PlaybackStartTask(RewardVideoActivity activity, int seekPosition) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.skipButton.getParent() == null) {
            activity.rootLayout.addView(activity.skipButton);
        }
        activity.contentImage.setVisibility(View.GONE);
    }
}
