/*
 * Posted by NativeSplashView's constructor to build the splash on the activity's content view and
 * fill the owner's view fields. It adds a full-size RelativeLayout to android.R.id.content and
 * places the app info strip and the ad layout in it, laid out according to whether the ad layout
 * has a template. It then adds either a built-in SkipView or the caller's countdown view,
 * registers lifecycle callbacks, and reports the show to the listener and the adapter. Nothing
 * happens if the activity has been collected by the time it runs.
 */
package com.ak.torch.core.loader.view.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.DimenUtils;
import com.ak.torch.core.ad.TorchNativeSplashAd;

import org.json.JSONObject;

final class SplashShowTask implements Runnable {

    private NativeSplashView owner;

    private String title, desc;
    private boolean isSoundOpen;
    private View skipView;
    private TorchNativeSplashAd splashAd;

    SplashShowTask(NativeSplashView nativeSplashView, String title, String desc, boolean isSoundOpen, View skipView, TorchNativeSplashAd splashAd) {
        this.owner = nativeSplashView;
        this.title = title;
        this.desc = desc;
        this.isSoundOpen = isSoundOpen;
        this.skipView = skipView;
        this.splashAd = splashAd;
    }

    @Override
    public final void run() {
        Activity activity = owner.activityRef.get();
        if (activity == null) {
            return;
        }
        // The content frame holds the app's own layout, so the container added to it covers that
        // layout.
        this.owner.contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        owner.container = new RelativeLayout(AppContext.getContext());
        // The gesture detector is created before the owner is set as touch listener, because
        // onTouch calls it.
        owner.gestureDetector = new GestureDetector(AppContext.getContext(), new SplashGestureListener(owner.container));
        owner.container.setOnTouchListener(owner);
        owner.container.setOnClickListener(owner);
        owner.contentView.addView(owner.container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        owner.infoView = new SplashAppInfoView(AppContext.getContext(), title, desc);

        JSONObject jsData = splashAd.getContent();
        if (splashAd.hasVideo()) {
            // A video ad gets the activity itself, the ext_text field, the video URL, the owner's
            // video listener and the sound flag; an image ad needs only the application context
            // and the ad.
            owner.adView = new SplashAdLayout(owner.activityRef.get(), jsData.optString("ext_text"), splashAd.getVideoUrl(), owner.videoListener, isSoundOpen);
        } else {
            owner.adView = new SplashAdLayout(AppContext.getContext(), splashAd);
        }
        RelativeLayout.LayoutParams adViewParams = (RelativeLayout.LayoutParams) owner.adView.getLayoutParams();
        RelativeLayout.LayoutParams infViewParams;
        // With no template the info view is a 100dp strip at the bottom and the ad sits above it.
        // With a template the info view is full size below the ad, and both cases still align it
        // to the bottom.
        if (TextUtils.isEmpty(owner.adView.getTemplate())) {
            infViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(100.0F));
            adViewParams.addRule(RelativeLayout.ABOVE, owner.infoView.getId());
        } else {
            infViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            infViewParams.addRule(RelativeLayout.BELOW, owner.adView.getId());
        }
        infViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The info view is added before the ad view, so the ad view is drawn on top wherever they
        // overlap.
        owner.container.addView(owner.infoView, infViewParams);

        owner.container.addView(owner.adView, adViewParams);
        owner.container.requestLayout();

        if (owner.callback != null) {
            // The loader receives the ad layout as its splash view, which getSplashView returns
            // while the ad is linked.
            owner.callback.setSplashView(owner.adView);
        }
        // With no caller view a SkipView is built, using the extra byte argument for video ads.
        if (null == skipView) {
            if (!splashAd.hasVideo()) {
                owner.skipView = new SkipView(AppContext.getContext(), owner);
                owner.container.addView(owner.skipView);
            } else {
                owner.skipView = new SkipView(AppContext.getContext(), owner, (byte) 0);
                owner.container.addView(owner.skipView);
            }
        } else {
            SplashViewWrapper ttSplashViewWrapper = new SplashViewWrapper(AppContext.getContext());
            // The caller's view is detached from any earlier parent first, since a view cannot be
            // added to two parents.
            if (null != skipView.getParent()) {
                ((ViewGroup) skipView.getParent()).removeView(skipView);
            }
            ttSplashViewWrapper.addView(skipView);
            owner.container.addView(ttSplashViewWrapper);
        }

        // Lifecycle registration and show reporting happen only after all views are attached.
        owner.lifecycleCallbacks.register();
        owner.listener.onAdShow();
        if (!TextUtils.isEmpty(owner.adView.getTemplate())) {
            splashAd.getINativeAdapter().setSplashTemplate(owner.adView.getTemplate());
        }
        splashAd.getINativeAdapter().onAdShowed(owner.container, false, 0);
    }
}
