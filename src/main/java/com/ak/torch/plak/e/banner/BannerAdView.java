/*
 * Shows one native ad as a banner inside a host FrameLayout and removes it on close. The
 * constructor stores its collaborators and posts AdRenderTask, which calls initViews and then
 * bindAd. bindAd sizes the view from the screen width, picks an image-only or ContentView layout
 * from the material's stated size, and calls showAd to attach the view and report the impression.
 * close notifies the callback, listener and native adapter and then nulls each one, so each is
 * notified at most once.
 */
package com.ak.torch.plak.e.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.image.ImageLoader;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.model.AdMaterial;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.view.base.BaseAdView;
import com.ak.torch.core.loader.view.base.ViewUtils;
import com.ak.torch.core.loader.view.splash.GestureListener;
import com.ak.torch.plak.ui.callback.AdCallback;

public final class BannerAdView extends BaseAdView implements View.OnKeyListener {

    private AdCallback callback;

    AnimSwitcher switcher;

    TextView titleView;
    Activity activity;
    LogoView logo;
    FrameLayout container;
    TorchNativeAd nativeAd;
    TorchAdViewLoaderListener listener;
    AdMaterial adInfo;
    Point downPoint;
    Point upPoint;
    GestureDetector gestureDetector;
    ContentView contentView;

    /**
     * -1 means the offset has not been computed yet; bindAd fills it in once from the container's
     * measured width and keeps it after that.
     */
    int offsetX = -1;
    int animType;

    /**
     * This flag is set on a Back key down and cleared on the matching up, so only a complete press
     * closes the ad.
     */
    private boolean keyPressed = false;

    public BannerAdView(Activity activity, FrameLayout container, TorchNativeAd ad,
                        TorchAdViewLoaderListener listener, int animType, AdCallback callback) {
        super(activity);
        this.activity = activity;
        this.nativeAd = ad;
        this.container = container;
        this.listener = listener;
        this.animType = animType;
        this.callback = callback;

        // Focus in touch mode lets this view receive the Back key events that onKey handles.
        setFocusableInTouchMode(true);
        this.setOnKeyListener(this);

        // Posting the task defers initViews and bindAd until after the constructor has returned
        // and every field is assigned.
        AppContext.post(new AdRenderTask(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.close(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This listener returns true for every key, so once it is attached no key event reaches other
     * handlers, not only Back.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyPressed = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP && keyPressed) {
                keyPressed = false;
                this.close(true);
            }
        }
        return true;
    }

    /**
     * clicked only controls whether AdCallback.onClose fires; the listener and the native adapter
     * are told about the close in both cases. A second call finds every reference null and does
     * nothing beyond clearing fields.
     */
    public void close(boolean clicked) {
        if (clicked && callback != null) {
            callback.onClose();
        }

        callback = null;
        adInfo = null;

        if (listener != null) {
            listener.onAdClose();
            listener = null;
        }

        if (nativeAd != null) {
            nativeAd.getINativeAdapter().onAdClosed(0);
            nativeAd = null;
        }

        if (container != null) {
            // Removing every child of the host container detaches this banner along with anything
            // else it held.
            container.removeAllViews();
            container = null;
        }
    }

    /**
     * Attaches this banner to the container, centres the content at full size, overlays the logo
     * and title, then fires onAdShow and reports the impression. Any throwable, including a null
     * listener or ad after close, is only logged and skips the remaining steps.
     */
    void showAd(View view) {
        try {
            //添加视图
            container.addView(this);
            this.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.addView(view, layoutParams);
            ViewUtils.attach(this, logo, true);
            ViewUtils.attach(this, titleView);

            listener.onAdShow();
            // 上报展示
            nativeAd.getINativeAdapter().onAdShowed(this, false, 0);
        } catch (Throwable e) {
            ErrorLogger.debug("banner渲染过程出现异常：" + e);
        }
    }

    /**
     * This must run before bindAd, which reads switcher, titleView and logo without null checks.
     */
    static void initViews(BannerAdView view) {
        view.switcher = new AnimSwitcher(view.activity);
        view.switcher.setAnimationType(view.animType);
        view.switcher.setClickable(true);

        view.titleView = new TextView(view.activity);
        view.titleView.setTextSize(6);
        view.titleView.setTextColor(Color.parseColor(""));

        view.logo = new LogoView(view.activity);

        // Gestures are handed to a listener that wraps the switcher.
        view.gestureDetector = new GestureDetector(AppContext.getContext(), new GestureListener(view.switcher));
        view.setVisibility(View.VISIBLE);
    }

    static void bindAd(final BannerAdView view) {
        view.adInfo = new AdMaterial(view.nativeAd.getContent());
        AdMaterial adInfo = view.adInfo;
        int screenWidth = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;

        // 占比计算
        if (view.container != null) {
            // The offset is the screen width minus the container width; for example, a 1080 px
            // screen and a 1000 px container give 80. If the container has not been measured yet,
            // its width reads 0, the offset becomes the full screen width and the image width
            // below becomes 0.
            view.offsetX = view.offsetX == -1 ? screenWidth - view.container.getMeasuredWidth() : view.offsetX;
        }

        // The width is the smallest of 728 scaled by min(screen/728, 2), the screen width, and the
        // screen width minus the offset. For screen 1080 and offset 80: 728 × 1.48 = 1080, so the
        // width is min(1080, 1080, 1000) = 1000.
        int imageWidth = (int) Math.min(Math.min(Math.min(screenWidth / 728.0, 2.0) * 728.0, screenWidth),
                screenWidth - view.offsetX);
        int width = imageWidth;
        // Integer division keeps the 728:90 image ratio and a taller 728:130 ratio for the text
        // layout; a width of 1000 gives a height of 123 and a textHeight of 178.
        int height = width * 90 / 728;
        int textHeight = width * 130 / 728;
        int[] targetSize = {width, height, textHeight};
        String title = adInfo.getJson(true).optString("").trim();
        view.titleView.setText("" + (TextUtils.isEmpty(title) ? "" : "" + title));

        int originalW = view.adInfo.getJson(true).optInt("");
        int originalH = view.adInfo.getJson(true).optInt("");
        // Only material stated as exactly 728 by 90 takes the image-only branch. Any other size,
        // including values missing from the JSON (optInt gives 0), gets a ContentView at the
        // taller text height.
        if (originalW == 728 && originalH == 90) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(targetSize[0], targetSize[1]);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            AnimSwitcher switcher = view.switcher;
            // The image is loaded into the hidden child first, so showNext brings it in with the
            // configured animation.
            ImageLoader.load(adInfo.getContentImg(), (ImageView) switcher.getNextView());
            switcher.showNext();

            view.showAd(view.switcher);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(targetSize[0], targetSize[2]);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            // ContentView receives the image-band height, while the banner itself takes the taller
            // text height.
            view.contentView = new ContentView(view.getContext(), view.adInfo, targetSize[1]);
            view.contentView.start();
            view.showAd(view.contentView);
        }

        view.logo.setOnClickListener(new LogoClickListener(view));

        // The switcher gets its listeners in both branches, while contentView gets a click
        // listener only when the second branch created it.
        view.switcher.setOnTouchListener(new SwitcherTouchListener(view));
        view.switcher.setOnClickListener(new SwitcherClickListener(view));

        if (null != view.contentView) {
            view.contentView.setOnClickListener(new ContentClickListener(view));
        }
    }
}
