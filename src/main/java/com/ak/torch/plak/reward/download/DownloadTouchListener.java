package com.ak.torch.plak.reward.download;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps where the finger went down and up on the download button, for the click's report.
 */
final class DownloadTouchListener implements View.OnTouchListener {

    private RewardDownloadActivity activity;

    DownloadTouchListener(RewardDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.downPoint = new Point((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.upPoint = new Point((int) event.getX(), (int) event.getY());
        }
        return false;
    }
}
