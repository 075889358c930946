package com.evrovan.feedads.touch;

import android.view.MotionEvent;
import android.view.View;

import com.evrovan.feedads.data.entity.Action;
import com.evrovan.feedads.utils.Logger;

/**
 * Records raw screen coordinates and timing of the latest tap on an ad, plus click and exposure
 * counts, into the public touchState.
 */
public class TouchTracker {

    public TouchState touchState = new TouchState();

    public void recordTouch(View view, MotionEvent event) {
        handleTouch(event.getAction(), (int) event.getRawX(), (int) event.getRawY());
    }

    public void recordAction(Action action) {
        handleTouch(action.getAction(), action.getX(), action.getY());
    }

    private void handleTouch(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("onTouch ad ---> ACTION_DOWN");
                touchState.downX = x;
                touchState.downY = y;
                touchState.downTime = System.currentTimeMillis();
                // Gap since the previous down. On the first down lastDownTime is still 0, so the
                // interval is the whole epoch time in ms.
                touchState.intervalMs = System.currentTimeMillis() - touchState.lastDownTime;
                touchState.lastDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log("onTouch ad ---> ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("onTouch ad ---> ACTION_UP");
                touchState.clickCount += 1;
                touchState.upX = x;
                touchState.upY = y;
                // Press length from the last down. An up with no down first measures from downTime
                // 0.
                touchState.upDuration = System.currentTimeMillis() - touchState.downTime;
                break;
        }
    }

    public void recordExposure(View view, int visibility) {
        // Only View.VISIBLE counts as an exposure, and every call while visible adds one.
        if (visibility == View.VISIBLE)
            touchState.exposureCount += 1;
    }
}
