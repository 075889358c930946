/*
 * Stand-in (not part of the app) for the CircularReveal library's io.codetail.animation: only the
 * calls the app makes, handing the work on to android.view.ViewAnimationUtils.
 */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
