/*
 * Image switcher that swaps banner images using paired enter and exit animations. The constructor
 * installs the type 1 pair (enter from the right, leave to the left) and a view factory, and
 * setAnimationType can later replace the pair. AnimationFactory builds each pair fresh, and each
 * set combines a 400 ms translation, measured as a fraction of the parent's size, with a 400 ms
 * alpha fade.
 */
package com.ak.torch.plak.e.banner;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageSwitcher;

final class AnimSwitcher extends ImageSwitcher {

    public AnimSwitcher(Context context) {
        super(context);
        new AnimationFactory();
        this.setAnimationType(1);
        // ViewSwitcher.setFactory asks the factory for its two child views at once, so getNextView
        // has an ImageView to load into before the first showNext.
        this.setFactory(new SwitcherViewFactory(context));
    }

    /**
     * Each set is built with a shared interpolator (true), so its translation and its fade run
     * together over the same 400 ms.
     */
    static final class AnimationFactory {

        /**
         * The X position goes from half a parent width on the left (-0.5) to rest (0) while alpha
         * goes from 0 to 1.
         */
        static AnimationSet slideInFromLeft() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeIn());
            return set;
        }

        /**
         * The image moves from rest to half a parent width on the right while it fades out, which
         * mirrors slideInFromLeft.
         */
        static AnimationSet slideOutToRight() {

            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);

            set.addAnimation(animation);

            set.addAnimation(createFadeOut());
            return set;
        }

        static AnimationSet slideInFromRight() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.5f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeIn());
            return set;
        }

        static AnimationSet slideOutToLeft() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);

            set.addAnimation(createFadeOut());
            return set;
        }

        /**
         * Vertical slides travel a full parent height (±1.0), whereas horizontal ones travel half
         * a width, so the image starts or ends fully outside the parent.
         */
        static AnimationSet slideInFromTop() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeIn());
            return set;
        }

        static AnimationSet slideOutToBottom() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeOut());
            return set;
        }

        /**
         * Starts one parent height below (1.0) and rises to rest while fading in; type 4 pairs it
         * with slideOutToTop.
         */
        static AnimationSet slideInFromBottom() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeIn());
            return set;
        }

        static AnimationSet slideOutToTop() {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
            animation.setDuration(400);
            set.addAnimation(animation);
            set.addAnimation(createFadeOut());
            return set;
        }

        /**
         * This fade is also used on its own by type 5, where images crossfade in place with no
         * movement.
         */
        private static Animation createFadeIn() {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(400);
            return animation;
        }

        private static Animation createFadeOut() {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(400);
            return animation;
        }
    }

    /**
     * Maps an animation type to an in/out pair. Types 0 and 2 give the same left-to-right slide, 1
     * gives right-to-left, 3 top-to-bottom, 4 bottom-to-top and 5 a plain crossfade. Any other
     * value leaves the current pair unchanged; for example, 7 right after construction keeps the
     * type 1 pair.
     */
    public void setAnimationType(int animType) {
        switch (animType) {
            case 1:
                this.setInAnimation(AnimationFactory.slideInFromRight());
                this.setOutAnimation(AnimationFactory.slideOutToLeft());
                break;
            case 2:
                this.setInAnimation(AnimationFactory.slideInFromLeft());
                this.setOutAnimation(AnimationFactory.slideOutToRight());
                break;
            case 3:
                this.setInAnimation(AnimationFactory.slideInFromTop());
                this.setOutAnimation(AnimationFactory.slideOutToBottom());
                break;
            case 4:
                this.setInAnimation(AnimationFactory.slideInFromBottom());
                this.setOutAnimation(AnimationFactory.slideOutToTop());
                break;
            case 5:
                this.setInAnimation(AnimationFactory.createFadeIn());
                this.setOutAnimation(AnimationFactory.createFadeOut());
                break;
            case 0:
                this.setInAnimation(AnimationFactory.slideInFromLeft());
                this.setOutAnimation(AnimationFactory.slideOutToRight());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
