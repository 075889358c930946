/*
 * Wraps a splash ad's SplashAdLayout in a clickable frame that reports clicks and shows to the
 * ad's native adapter and to the loader listener. The constructor chosen decides the layout. The
 * two-argument form hands the whole ad to SplashAdLayout, which picks a picture or template look,
 * while the voiceState form builds a video layout fed by this container's SplashVideoListener. An
 * AdMonitor, created in initView with this container as both its view and its listener, is started
 * on attach and stopped on detach. For video ads, a screen-state receiver and the windowVisible
 * flag pause playback when the screen turns off and reapply volume after unlock, but only while
 * the window is shown.
 */
package com.ak.torch.core.loader.view.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.base.listener.OnNativeAdListener;
import com.ak.torch.base.listener.TorchAdSplashLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.monitor.AdMonitor;
import com.ak.torch.player.AdViewListener;

public final class SplashAdContainer extends FrameLayout implements View.OnClickListener, OnNativeAdListener {
    TorchNativeSplashAd splashAd;
    private SplashAdLayout splashLayout;
    private TorchAdSplashLoaderListener loaderListener;
    
    private AdMonitor monitor;
    
    public SplashAdContainer(@NonNull Context context, TorchNativeSplashAd splashAd, TorchAdSplashLoaderListener adListener) {
        super(context);
        this.splashAd = splashAd;
        this.loaderListener = adListener;
        this.splashLayout = new SplashAdLayout(context, this.splashAd);
        this.initView();
    }

    public SplashAdContainer(Context context, TorchNativeSplashAd splashAd, TorchAdSplashLoaderListener adListener, boolean voiceState) {
        super(context);
        this.splashAd = splashAd;
        this.loaderListener = adListener;
        // The nativeListener field initializer has already run here, because Java runs instance
        // initializers right after super(), so the video layout gets a non-null
        // SplashVideoListener even though the field is declared further down.
        this.splashLayout = new SplashAdLayout(context, this.splashAd.getContent().optString("ext_text"), this.splashAd.getVideoUrl(), this.nativeListener, voiceState);
        this.initView();
    }

    private void initView() {
        this.setOnClickListener(this);
        this.addView(this.splashLayout);
        // The container is passed both as the watched view and as the OnNativeAdListener, so
        // onAdShow below is the show callback of that listener; checkVisibility runs on what
        // setup() returns, before the view is attached.
        this.monitor = new AdMonitor(this, this);
        this.monitor.setup().checkVisibility();
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.monitor.start();
        // The receiver is created and registered only for video ads, for screen off, screen on and
        // unlock broadcasts, so detach has to check it for null.
        if(this.splashAd.hasVideo()) {
            this.receiver = new SplashAdContainer.ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
             filter.addAction("android.intent.action.SCREEN_ON");
             filter.addAction("android.intent.action.SCREEN_OFF");
             filter.addAction("android.intent.action.USER_PRESENT");
             this.getContext().registerReceiver(this.receiver, filter);
        }

    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.monitor.stop();
        // Detaching pauses playback and clears windowVisible, so the receiver's checks fail even
        // if a broadcast arrives before unregistering.
        this.splashLayout.pauseVideo();
        this.windowVisible = false;
        if(this.receiver != null) {
            this.getContext().unregisterReceiver(this.receiver);
        }

    }

    protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.monitor.checkVisibility();
    }

    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(this.splashAd.hasVideo()) {
            // 0 is View.VISIBLE: a shown window reapplies the video volume and any other value
            // pauses; non-video ads ignore window visibility entirely.
            if(visibility == 0) {
                this.windowVisible = true;
                this.splashLayout.applyVideoVolume();
            } else {
                this.windowVisible = false;
                this.splashLayout.pauseVideo();
            }
        }

    }

    /**
     * A click anywhere on the frame goes first to the native adapter, with a null view argument
     * and this container, then to the loader listener if one was supplied.
     */
    public final void onClick(View v) {
        this.splashAd.getINativeAdapter().onAdClick(null, this);
        if(this.loaderListener != null) {
            this.loaderListener.onAdClick();
        }

    }

    public final void onAdClick(View v) {
    }

    public final void onAdError(int eventPosition, String errorMsg) {
    }

    public final void onAdShow(View v) {
        // The template name is set only by template-style layouts and stays empty for the others,
        // so only template ads pass it to the adapter before the show is recorded.
        if(!TextUtils.isEmpty(this.splashLayout.getTemplate())) {
            this.splashAd.getINativeAdapter().setSplashTemplate(this.splashLayout.getTemplate());
        }

        this.splashAd.getINativeAdapter().onAdShowed(this, false, 0);
        if(this.loaderListener != null) {
            this.loaderListener.onAdShow();
        }

    }

    /**
     * Written only for video ads, in onWindowVisibilityChanged, and cleared on detach; the
     * receiver reads it so that it acts only while the window is shown.
     */
    private boolean windowVisible = false;

    private AdViewListener nativeListener = new SplashVideoListener(this);
    private SplashAdContainer.ScreenStateReceiver receiver;

    final class ScreenStateReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte actionIndex = -1;
            // Matches the action by hash code and confirms with equals, mapping screen off, screen
            // on and unlock to 0, 1 and 2; any other action keeps -1 and does nothing.
            switch(action.hashCode()) {
                case -2128145023:
                    if(action.equals("android.intent.action.SCREEN_OFF")) {
                        actionIndex = 0;
                    }
                    break;
                case -1454123155:
                    if(action.equals("android.intent.action.SCREEN_ON")) {
                        actionIndex = 1;
                    }
                    break;
                case 823795052:
                    if(action.equals("android.intent.action.USER_PRESENT")) {
                        actionIndex = 2;
                    }
            }

            switch(actionIndex) {
                case 0:
                    if(SplashAdContainer.this.windowVisible) {
                        SplashAdContainer.this.splashLayout.pauseVideo();
                    }
                    break;
                // Screen on alone does nothing; volume is reapplied only on the unlock broadcast,
                // and only if the window is still visible.
                case 1:
                    return;
                case 2:
                    if(SplashAdContainer.this.windowVisible) {
                        SplashAdContainer.this.splashLayout.applyVideoVolume();
                        return;
                    }
            }

        }
    }
}
