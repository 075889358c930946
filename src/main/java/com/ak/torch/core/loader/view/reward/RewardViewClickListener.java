/*
 * Handles the close view: once videoView exists, it posts a ReportStateTask with false, resets
 * playCompleted and asks the player to skip.
 */
package com.ak.torch.core.loader.view.reward;

import android.view.View;

final class RewardViewClickListener implements View.OnClickListener {
    private RewardVideoActivity rewardActivity;

    RewardViewClickListener(RewardVideoActivity activity) {
        rewardActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (rewardActivity.videoView != null) {
            rewardActivity.showEndImage(false);
            rewardActivity.playCompleted = false;
            rewardActivity.videoView.skip();
        }
    }
}
