package com.ak.torch.core.loader.view.splash;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slides the view down out of the way on a downward fling, and back on an upward one.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View view;

    public GestureListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        view.animate().translationY(velocityY > 0 ? view.getHeight() : 0).start();
        return true;
    }
}
