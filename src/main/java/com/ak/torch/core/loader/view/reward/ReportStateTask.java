package com.ak.torch.core.loader.view.reward;

import android.view.View;

/**
 * The end of the video: a finished or skipped video shows the ad's picture over it.
 */
final class ReportStateTask implements Runnable {
    private final RewardVideoActivity activity;
    private final boolean finished;

    ReportStateTask(RewardVideoActivity activity, boolean finished) {
        this.activity = activity;
        this.finished = finished;
    }

    @Override
    public final void run() {
        activity.contentImage.setVisibility(finished ? View.VISIBLE : View.GONE);
    }
}
