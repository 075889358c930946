/*
 * Stand-in (not part of the app) for the CircularReveal library's io.codetail.animation: a
 * circular reveal run by android.view.ViewAnimationUtils.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;

public class SupportAnimator {
    private final View mView;
    private final int mCenterX;
    private final int mCenterY;
    private final float mStartRadius;
    private final float mEndRadius;
    private final Animator mAnimator;

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mAnimator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    public TimeInterpolator getInterpolator() {
        return mAnimator.getInterpolator();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public long getDuration() {
        return mAnimator.getDuration();
    }

    public void setDuration(long duration) {
        mAnimator.setDuration(duration);
    }

    /** The same reveal run backwards, from the end radius to the start radius. */
    public SupportAnimator reverse() {
        SupportAnimator reverse = new SupportAnimator(mView, mCenterX, mCenterY, mEndRadius, mStartRadius);
        reverse.setInterpolator(getInterpolator());
        reverse.setDuration(getDuration());
        return reverse;
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void start() {
        mAnimator.start();
    }
}
