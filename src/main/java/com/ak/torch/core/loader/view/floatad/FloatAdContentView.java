/*
 * Builds a native ad as a strip, shows it as its own application window at the top of the host
 * activity, and later slides it away. create builds the view and keeps it only when parseContent
 * succeeds. isContentValid picks a LayoutSpec from the layout style, lays the image, text and
 * close button into a hidden container, and posts the window add. On attach, the container slides
 * down into view and a RemoveHandler message is queued for ten seconds later. That message,
 * refreshLayout, or a direct call to handleOrientationChange runs the slide-up close, which ends
 * in release and removeFromWindow; the closing flag and the attached state stop a second close
 * from starting.
 */
package com.ak.torch.core.loader.view.floatad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ak.base.image.ImageLoader;
import com.ak.base.app.AppContext;
import com.velraria.base.utils.DisplayUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.AdImageView;
import com.ak.torch.core.loader.view.AdLayoutStyle;
import com.ak.torch.core.loader.view.AdTextView;
import com.ak.torch.core.loader.view.AdTitleView;
import com.ak.torch.core.loader.view.BaseNativeAdView;
import com.ak.torch.core.loader.view.CloseButtonView;
import com.ak.torch.core.loader.view.layout.LayoutSpec;

import java.lang.ref.WeakReference;

/**
 * 浮层view
 */
public final class FloatAdContentView extends BaseNativeAdView {
    /**
     * 移除广告
     */
    private RemoveHandler removeHandler = new RemoveHandler(this);
    /**
     * Set when the slide-out close starts. While it is true, handleOrientationChange returns
     * early, so the timer and refreshLayout cannot start a second animation. Nothing in this code
     * sets it back to false.
     */
    private boolean closing = false;
    /**
     * 顶部窗口视图布局属性
     */
    private LayoutSpec layoutSpec;

    /**
     * Private so that instances come only from create, which drops any view whose content failed
     * to parse.
     */
    private FloatAdContentView(Context context, WeakReference<Activity> weakReference, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        super(context, weakReference, nativeAd, listener);
    }

    /**
     * Returns null instead of a half-built view when parseContent reports failure, so callers must
     * check the result for null.
     */
    public static FloatAdContentView create(Context context, WeakReference<Activity> weakReference, TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        FloatAdContentView adContentView = new FloatAdContentView(context, weakReference, nativeAd, listener);
        if (adContentView.parseContent()) {
            return adContentView;
        } else {
            return null;
        }
    }

    /**
     * Runs on the main looper and holds the view only weakly, so a pending ten-second message does
     * not keep the view reachable. If the view has been collected by the time the message arrives,
     * the message does nothing.
     */
    private static class RemoveHandler extends Handler {
        private WeakReference<FloatAdContentView> weakReference;

        private RemoveHandler(FloatAdContentView floatAdContentView) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(floatAdContentView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 is the auto-close message queued by onAttachedToWindow; any other code is
            // ignored.
            if (msg.what == 0 && weakReference.get() != null) {
                weakReference.get().handleOrientationChange();
            }
        }
    }

    @Override
    protected boolean isContentValid() {
        // All ad parts go into this container rather than into the view itself, so the open and
        // close animations move them as one unit.
        container = new FrameLayout(getContext());
        container.setBackgroundColor(0xB3F0F0F0);
        /*
         * 获取外层容器尺寸
         * **/
        AdLayoutStyle style = layoutStyle;
        LayoutSpec spec = new LayoutSpec();
        // Each branch turns fixed sizes into pixels by multiplying by DisplayUtils.getDensity()
        // and truncating. For example, with a density of 2.0 the big-image style gives
        // containerHeight 276, imageHeight 240, containerMarginLeft 12 and containerMarginTop 276
        // - 240 + 12 = 48.
        if (style.equals(AdSizeType.BIG_IMAGE)) {
            spec.imageScale = 0;
            spec.containerHeight = (int) (DisplayUtils.getDensity() * 138.0);
            spec.imageHeight = (int) (DisplayUtils.getDensity() * 120.0);
            spec.containerMarginLeft = (int) (DisplayUtils.getDensity() * 6.0);
            spec.containerMarginTop = spec.containerHeight - spec.imageHeight + spec.containerMarginLeft;
        } else if (style.equals(AdSizeType.ICON_TITLE_DECS_TEXT)) {
            spec.imageScale = 1;
            spec.containerHeight = (int) (DisplayUtils.getDensity() * 93.0);
            spec.imageWidth = (int) (DisplayUtils.getDensity() * 66.0);
            spec.imageHeight = (int) (DisplayUtils.getDensity() * 66.0);
            // These margins equal the gap that centers the image vertically; with a density of
            // 2.0, (186 - 132) / 2 = 27 px.
            spec.containerMarginLeft = (spec.containerHeight - spec.imageHeight) / 2;
            spec.containerMarginTop = (spec.containerHeight - spec.imageHeight) / 2;
            spec.textMaxLines = 2;
        } else if (style.equals(AdSizeType.WIDE_ICON_TITLE_DECS_TEXT)) {
            spec.imageScale = 1;
            spec.containerHeight = (int) (DisplayUtils.getDensity() * 77.0);
            spec.imageWidth = (int) (DisplayUtils.getDensity() * 66.0);
            spec.imageHeight = (int) (DisplayUtils.getDensity() * 50.0);
            spec.containerMarginLeft = (int) (DisplayUtils.getDensity() * 1.0);
            spec.containerMarginTop = (int) (DisplayUtils.getDensity() * 2.0);
            spec.textMaxLines = 2;
        } else if (style.equals(AdSizeType.TALL_ICON_TITLE_DECS_TEXT)) {
            spec.imageScale = 1;
            spec.containerHeight = (int) (DisplayUtils.getDensity() * 93.0);
            spec.imageWidth = (int) (DisplayUtils.getDensity() * 50.0);
            spec.imageHeight = (int) (DisplayUtils.getDensity() * 66.0);
            // The gap is based on image height, so with a density of 2.0 it is (186 - 132) / 2 =
            // 27 px, even though the image is only 100 px wide.
            spec.containerMarginLeft = (spec.containerHeight - spec.imageHeight) / 2;
            spec.containerMarginTop = (spec.containerHeight - spec.imageHeight) / 2;
            spec.textMaxLines = 2;
        } else if (style.equals(AdSizeType.THREE_TITLE_TEXT)) {
            // This is the only style that sets textMarginLeft and textMarginTop. Case 2 below uses
            // them for the text insets and for the side and bottom gaps of the image row.
            spec.imageScale = 2;
            spec.containerHeight = (int) (DisplayUtils.getDensity() * 122.0);
            spec.imageWidth = (int) (DisplayUtils.getDensity() * 108.0);
            spec.imageHeight = (int) (DisplayUtils.getDensity() * 70.0);
            spec.textMarginLeft = (int) (DisplayUtils.getDensity() * 12.0);
            spec.textMarginTop = (int) (DisplayUtils.getDensity() * 10.0);
            spec.containerMarginLeft = (int) (DisplayUtils.getDensity() * 12.0);
            spec.containerMarginTop = (int) (DisplayUtils.getDensity() * 10.0);
            spec.textMaxLines = 1;
        } else {
            // Any other style yields no spec, and the method reports failure before any child view
            // is built.
            spec = null;
        }
        layoutSpec = spec;
        if (layoutSpec == null) {
            return false;
        }
        /*
         * 获取内层容器平铺/拉伸尺寸
         * */
        AdImageView imageView;
        FrameLayout.LayoutParams lpImage;
        // Every style handled above sets imageScale to 0, 1 or 2, so a non-null spec never reaches
        // the default branch.
        switch (layoutSpec.imageScale) {
            case 0:
                // big image on top, one line of description below
                imageView = new AdImageView(getContext());
                ImageLoader.display(imageUrl, imageView);
                lpImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutSpec.imageHeight);
                container.addView(imageView, lpImage);

                AdTextView textView = new AdTextView(getContext());
                textView.setMaxLines(1);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(descText);
                // The description fills the strip left below the image; with a density of 2.0 it
                // is 276 - 240 = 36 px tall and starts at topMargin 240.
                FrameLayout.LayoutParams lpAdText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutSpec.containerHeight - layoutSpec.imageHeight);
                lpAdText.topMargin = layoutSpec.imageHeight;
                lpAdText.leftMargin = layoutSpec.textSpacing;
                lpAdText.rightMargin = layoutSpec.textSpacing;
                container.addView(textView, lpAdText);
                break;
            case 1:
                // image on the left, title and description on the right
                imageView = new AdImageView(getContext());
                ImageLoader.display(imageUrl, imageView);
                lpImage = new FrameLayout.LayoutParams(layoutSpec.imageWidth, layoutSpec.imageHeight);
                lpImage.gravity = Gravity.CENTER_VERTICAL;
                // The left gap is recomputed from container and image height instead of read from
                // containerMarginLeft. For the wide icon with a density of 2.0, that gives (154 -
                // 100) / 2 = 27 px rather than the spec's 2 px.
                lpImage.leftMargin = (layoutSpec.containerHeight - layoutSpec.imageHeight) / 2;
                container.addView(imageView, lpImage);

                AdTitleView titleView = new AdTitleView(getContext());
                titleView.setText(titleText);
                FrameLayout.LayoutParams lpAdTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lpAdTitle.topMargin = (layoutSpec.containerHeight - layoutSpec.imageHeight) / 2;
                // The text starts past the image plus an equal gap on its right, which is twice
                // the left gap plus the image width. For the square icon with a density of 2.0
                // that is 186 - 132 + 132 = 186 px.
                lpAdTitle.leftMargin = layoutSpec.containerHeight - layoutSpec.imageHeight + layoutSpec.imageWidth;
                lpAdTitle.rightMargin = layoutSpec.textSpacing;
                container.addView(titleView, lpAdTitle);

                AdTextView descView = new AdTextView(getContext());
                descView.setMaxLines(layoutSpec.textMaxLines);
                descView.setText(descText);
                FrameLayout.LayoutParams lpAdDesc = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Places the description below the title by adding the title's text size in pixels
                // and textSpacing to the title's top margin, which stands in for the height of one
                // title line.
                lpAdDesc.topMargin = (int) ((layoutSpec.containerHeight - layoutSpec.imageHeight) / 2 + titleView.getTextSize() + layoutSpec.textSpacing);
                lpAdDesc.leftMargin = layoutSpec.containerHeight - layoutSpec.imageHeight + layoutSpec.imageWidth;
                lpAdDesc.rightMargin = layoutSpec.textSpacing;
                container.addView(descView, lpAdDesc);
                break;
            case 2:
                // title and description on top, three images in a row below
                AdTitleView titleView2 = new AdTitleView(getContext());
                titleView2.setText(titleText);
                FrameLayout.LayoutParams lpAdTitle2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lpAdTitle2.topMargin = layoutSpec.textMarginTop;
                lpAdTitle2.leftMargin = layoutSpec.textMarginLeft;
                lpAdTitle2.rightMargin = layoutSpec.textMarginLeft;
                container.addView(titleView2, lpAdTitle2);

                AdTextView descView2 = new AdTextView(getContext());
                descView2.setMaxLines(layoutSpec.textMaxLines);
                descView2.setText(descText);
                FrameLayout.LayoutParams lpAdDesc2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lpAdDesc2.topMargin = (int) (layoutSpec.textMarginTop + titleView2.getTextSize() + layoutSpec.textSpacing);
                lpAdDesc2.leftMargin = layoutSpec.textMarginLeft;
                lpAdDesc2.rightMargin = layoutSpec.textMarginLeft;
                container.addView(descView2, lpAdDesc2);

                AdImageView adImageView = new AdImageView(getContext());
                // Needs at least three entries in imageUrls; with fewer, get throws
                // IndexOutOfBoundsException partway through building the view.
                ImageLoader.display(imageUrls.get(0), adImageView);
                FrameLayout.LayoutParams lpAdImage = new FrameLayout.LayoutParams(layoutSpec.imageWidth, layoutSpec.imageHeight);
                // The three images share one size and one bottom gap and are anchored left, center
                // and right. The space between them therefore depends on the container width, not
                // on fixed margins.
                lpAdImage.gravity = Gravity.BOTTOM;
                lpAdImage.bottomMargin = layoutSpec.textMarginTop;
                lpAdImage.leftMargin = layoutSpec.textMarginLeft;
                container.addView(adImageView, lpAdImage);

                AdImageView adImageView2 = new AdImageView(getContext());
                ImageLoader.display(imageUrls.get(1), adImageView2);
                FrameLayout.LayoutParams lpAdImage2 = new FrameLayout.LayoutParams(layoutSpec.imageWidth, layoutSpec.imageHeight);
                lpAdImage2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lpAdImage2.bottomMargin = layoutSpec.textMarginTop;
                container.addView(adImageView2, lpAdImage2);

                AdImageView adImageView3 = new AdImageView(getContext());
                ImageLoader.display(imageUrls.get(2), adImageView3);
                FrameLayout.LayoutParams lpAdImage3 = new FrameLayout.LayoutParams(layoutSpec.imageWidth, layoutSpec.imageHeight);
                lpAdImage3.rightMargin = layoutSpec.textMarginLeft;
                lpAdImage3.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lpAdImage3.bottomMargin = layoutSpec.textMarginTop;
                container.addView(adImageView3, lpAdImage3);
                break;
            default:
                break;
        }

        attachClickHandlers(this);

        CloseButtonView closeButton = new CloseButtonView(getContext());
        closeButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams lpCloseButton = new FrameLayout.LayoutParams(CloseButtonView.getViewWidth(), CloseButtonView.getViewHeight());
        lpCloseButton.gravity = Gravity.RIGHT;
        container.addView(closeButton, lpCloseButton);
        // Stays GONE until onAttachedToWindow makes it visible together with its slide-in
        // animation.
        container.setVisibility(View.GONE);
        addView(container, -1, -1);
        // Without a live activity the view is still built and true is still returned, but this
        // method adds no window.
        if (activityRef.get() != null) {
            final WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Because the window is not focusable and not touch-modal, the activity keeps key
            // focus and still receives touches outside this window's area.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmParams.format = PixelFormat.TRANSPARENT;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.gravity = Gravity.TOP;
            // The window spans the full width at the top and is exactly as tall as the chosen
            // container, so it covers only the ad strip.
            wmParams.height = layoutSpec.containerHeight;
            // The add is deferred through AppContext.post, so it happens after this method has
            // already returned true.
            AppContext.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        windowManager.addView(FloatAdContentView.this, wmParams);
                    } catch (Throwable tr) {
                        // the activity window may already be gone
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected void refreshLayout() {
        // A layout refresh closes the ad instead of laying it out again.
        handleOrientationChange();
    }

    @Override
    protected boolean needsOrientationTracking() {
        return false;
    }

    @Override
    protected void handleOrientationChange() {
        // Returns early when a close is already under way or the view is not attached, so repeated
        // triggers start at most one animation.
        if (closing || !attached) {
            return;
        }
        // Listeners hear of the close when the animation starts, not when the window is removed.
        // The pending auto-close message is also cancelled so it cannot run this path again.
        notifyClosed();
        removeHandler.removeMessages(0);
        // Moves the container on the Y axis from 0 to -1.0 of its own height over 500 ms, sliding
        // it up out of the window.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        ta.setDuration(500);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Release and removal wait for the animation to end, so the slide-out can be seen
                // before the window goes.
                release();
                removeFromWindow();
            }
        });
        container.startAnimation(ta);
        closing = true;
    }

    protected void removeFromWindow() {
        // Does nothing when the view is not attached, which covers a window that was never added.
        if (!attached) {
            return;
        }
        notifyClosed();
        removeHandler.removeMessages(0);
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Like the add, the removal goes through AppContext.post.
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(FloatAdContentView.this);
                } catch (Throwable tr) {
                    // the view may already be removed
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The reverse of the close animation: Y goes from -1.0 to 0 of its own height over 500 ms,
        // sliding the strip down. The container becomes visible in the same step, and the
        // ten-second auto-close message is queued right after.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(500);
        container.startAnimation(ta);
        container.setVisibility(VISIBLE);
        // close automatically after 10 seconds
        removeHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any detach cancels the auto-close message so it cannot fire against a view that is gone,
        // then releases the ad.
        removeHandler.removeMessages(0);
        release();
    }

    @Override
    protected void renderAd() {
        // The label's side and bottom gaps come from layoutSpec, so this must run after
        // isContentValid has set it; before that the field is null.
        FrameLayout.LayoutParams lpLabel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, getLabelPadding());
        lpLabel.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lpLabel.leftMargin = layoutSpec.containerMarginLeft;
        lpLabel.rightMargin = layoutSpec.containerMarginLeft;
        // The bottom gap reuses containerMarginTop, for example 48 px for the big-image style with
        // a density of 2.0.
        lpLabel.bottomMargin = layoutSpec.containerMarginTop;
        container.addView(createLabelView(), lpLabel);
    }
}
