package com.ak.torch.core.loader.view.reward;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the ad's details to the page's gestures; the tap itself goes on to the click.
 */
final class InfoTouchListener implements View.OnTouchListener {
    private final RewardVideoActivity activity;

    InfoTouchListener(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        return false;
    }
}
