package com.ak.torch.base.listener;

import android.graphics.Point;
import android.view.View;

/**
 * Hears the reward video page of one ad (registered by the ad's key).
 */
public interface RwdVdViewListener {
    void onAdShow(View view);

    void onAdClick(View view, Point downPoint, Point upPoint);

    /**
     * @param state 81 started, 82 playing, 83 resumed, 84 skipped, 85 completed
     */
    void onVideoChanged(int state, int progress);

    void updateVideoProgress(int progress);

    void onViewClose(boolean isCompleted);
}
