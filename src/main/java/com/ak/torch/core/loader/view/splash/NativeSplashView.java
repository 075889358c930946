/*
 * Builds and drives a full-screen splash ad on top of an activity. The constructor stores the ad,
 * listener and a weak activity reference, and creates lifecycle callbacks bound to the ad's
 * adapter. It then posts a SplashShowTask, which later fills in container, adView, infoView,
 * skipView and gestureDetector on this object, so those fields are null until that task runs.
 * Touches on the container record down and up points that click handling passes to the ad, and
 * every click is followed by a posted ClickReportTask. pauseVideo is the SkipView callback that
 * pauses a playing video and reports its position to the adapter.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.base.app.AppContext;
import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.stats.AdStatsRecorder;
import com.ak.torch.player.AdViewListener;

import java.lang.ref.WeakReference;

public final class NativeSplashView implements View.OnClickListener, View.OnTouchListener, SkipView.Callback {
    /**
     * Created with this view and handed to SplashAdLayout by the show task when the ad has video.
     */
    AdViewListener videoListener = new NativeVideoListener(this);

    SkipView skipView;
    SplashAppInfoView infoView;
    SplashAdLayout adView;

    WeakReference<Activity> activityRef;
    RelativeLayout container;
    ViewGroup contentView;
    /**
     * Playback position that pauseVideo sends to the adapter; it starts at 0.
     */
    int videoPosition = 0;
    TorchNativeSplashAd splashAd;

    /**
     * Set by onTouch and null until the first touch of that kind; handleAdClick passes whatever is
     * stored at click time.
     */
    private Point downPoint, upPoint;

    GestureDetector gestureDetector;
    TorchAdViewLoaderListener listener;
    ActivityCallbacks lifecycleCallbacks;
    SplashViewCallback callback;

    /**
     * 开屏广告
     *
     * @param activityRef   activity对象
     * @param splashAd       开屏广告数据
     * @param title         开屏title
     * @param desc          开屏desc
     * @param skipView      自定义SKIP视图
     * @param listener      广告加载回调
     * @param isSoundOpen   音频是否开启
     * @param callback      开屏模板SplashView返回
     */
    public NativeSplashView(WeakReference<Activity> activityRef, TorchNativeSplashAd splashAd,
                            String title, String desc, View skipView, TorchAdViewLoaderListener listener, boolean isSoundOpen,
                            SplashViewCallback callback) {
        this.activityRef = activityRef;
        this.splashAd = splashAd;
        this.listener = listener;
        // activityRef.get() is read once here, so the callbacks hold the activity that was live at
        // construction, which may be null.
        this.lifecycleCallbacks = new ActivityCallbacks(this.activityRef.get(), listener, this.splashAd.getINativeAdapter());
        this.callback = callback;
        // Building the views is deferred through AppContext.post, so the constructor returns
        // before container and the child views exist.
        AppContext.post(new SplashShowTask(this, title, desc, isSoundOpen, skipView, splashAd));
    }

    @Override
    public final void onClick(View v) {
        AdData2 bean = splashAd.getINativeAdapter().getAdBean();
        int adType = splashAd.getINativeAdapter().getAdBean().getMaterial().getAdType();
        int style = splashAd.getINativeAdapter().getAdBean().getMaterial().getStyle();
        // For adType 1 with style 122, AdStatsRecorder.handleClick decides first, and the ad's own
        // click handling runs only when it returns false; every other combination goes straight to
        // handleAdClick.
        if (adType == 1 && style == 122) {
            new AdStatsRecorder();
            boolean isReminder = AdStatsRecorder.handleClick(bean);
            if (!isReminder) {
                handleAdClick();
            }
        } else {
            handleAdClick();
        }
        // The click report is posted whether or not handleAdClick ran.
        AppContext.post(new ClickReportTask(this));
    }

    private void handleAdClick() {
        // The click source is set to 0 on the adapter before onAdClick, so the adapter already has
        // it while handling the click.
        splashAd.getINativeAdapter().setClickTkFrom(0);
        splashAd.onAdClick(activityRef.get(), container, downPoint, upPoint);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only down and up events update the stored points; other actions just go on to the
        // gesture detector.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint = new Point((int) (event.getX()), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upPoint = new Point((int) (event.getX()), (int) event.getY());
        }
        // The gesture detector's result decides whether the touch counts as consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void pauseVideo() {
        // Pausing happens only for a video ad whose layout exists and is playing; the adapter then
        // gets the stored videoPosition.
        if (splashAd.hasVideo() && null != adView && adView.isPlaying()) {
            adView.pause();
            splashAd.getINativeAdapter().onVideoChanged(84, videoPosition, 0);
        }
        if (null != skipView) {
            lifecycleCallbacks.release();
        }
    }

    /**
     * Extends the shared activity callbacks so that pausing the activity also pauses the skip
     * countdown, if a SkipView was built.
     */
    final class ActivityCallbacks extends AdActivityCallbacks {
        private NativeSplashView owner;

        public ActivityCallbacks(Activity activity, TorchAdViewLoaderListener listener, INativeAdapter adapter) {
            super(activity, listener, adapter);
            this.owner = NativeSplashView.this;
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            if (null != owner.skipView) {
                owner.skipView.pauseCountdown();
            }
        }

        @Override
        public final void onRelease() {
        }

    }
}
