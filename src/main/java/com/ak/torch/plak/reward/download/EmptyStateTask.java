package com.ak.torch.plak.reward.download;

import android.view.View;

/**
 * The app store had no details of the app: the screenshots' place goes and the text says so.
 */
final class EmptyStateTask implements Runnable {

    private RewardDownloadActivity activity;

    EmptyStateTask(RewardDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.screenshotLayout.setVisibility(View.GONE);
        activity.briefView.setText("暂无应用详情");
    }
}
