/*
 * Base overlay layered over a video player. The create factory picks a subclass by template
 * number, and each subclass builds its views in initViews during construction. bindButton attaches
 * one of a fixed set of shared click listeners to a view according to its slot. setCallback links
 * the player, and handleClick and notifyCallbackEvent forward actions to it. The PlayerController
 * event methods and the toggle hooks are empty here for subclasses to override.
 */
package com.ak.torch.overlay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.ak.torch.player.PlayerController;
import com.ak.torch.player.VideoPlayerView;

/**
 * 视频广告浮层UI
 */
public abstract class AdOverlayView extends FrameLayout implements PlayerController {

    /**
     * Only slots 1 to 3 keep their view here; a slot 6 view is not stored.
     */
    private View firstButton, secondButton, thirdButton;
    private VideoPlayerView callback;

    /**
     * Each listener is created once per overlay and holds this overlay, and these initializers run
     * before the constructor calls initViews.
     */
    private View.OnClickListener firstClickListener = new FirstClickListener(this);
    private View.OnClickListener secondClickListener = new SecondClickListener(this);
    private View.OnClickListener closeClickListener = new CloseClickListener(this);
    private View.OnClickListener thirdClickListener = new ThirdClickListener(this);
    private View.OnClickListener defaultClickListener = new DefaultClickListener(this);

    public static AdOverlayView create(Context context, int template) {
        // Template 1 gives CoverOverlayView, 2 gives VideoControlView, and any other value gives
        // SimpleOverlayView.
        switch (template) {
            case 1:
                return new CoverOverlayView(context);
            case 2:
                return new VideoControlView(context);
            default:
                return new SimpleOverlayView(context);
        }
    }

    public AdOverlayView(@NonNull Context context) {
        super(context);
        // Runs inside the base constructor, so a subclass's initViews executes before that
        // subclass's own field initializers and constructor body.
        initViews();
    }

    protected abstract void initViews();

    /**
     * 绑定按钮
     */
    public final void bindButton(int which, View view) {
        // Slots 1 to 3 store the view and attach their listener, and slot 4 is ignored. Slot 6
        // attaches the close listener without storing the view, and any other value does nothing.
        switch (which) {
            case 1:
                firstButton = view;
                firstButton.setOnClickListener(firstClickListener);
                break;
            case 2:
                secondButton = view;
                secondButton.setOnClickListener(secondClickListener);
                break;
            case 3:
                thirdButton = view;
                thirdButton.setOnClickListener(thirdClickListener);
                break;
            case 4:
                break;
            case 6:
                view.setOnClickListener(closeClickListener);
            default:
                break;
        }
    }

    /**
     * Lets subclasses give other views, such as the player view, the shared default listener.
     */
    protected final View.OnClickListener getDefaultClickListener() {
        return defaultClickListener;
    }

    /**
     * 播控回调
     */
    @Override
    public void setCallback(VideoPlayerView playerView) {
        callback = playerView;
    }

    public final VideoPlayerView getCallback() {
        return callback;
    }

    /**
     * 外发事件
     */

    public final void handleClick() {
        // Player state 2 resumes playback and any other state prepares it; before setCallback
        // nothing happens.
        if (callback != null) {
            if (callback.getPlaybackState() == 2) {
                callback.resume();
            } else {
                callback.prepare();
            }
        }
    }

    /**
     * Empty in the base class; subclasses choose which views receive the listener.
     */
    public void setClickListener(View.OnClickListener listener) {

    }

    public final void notifyCallbackEvent() {
        // Pauses the linked player, and does nothing when no player is set.
        if (callback != null) {
            callback.pause();
        }
    }

    public void onPlayToggle() {
    }

    public void onPause() {

    }

    public void onMuteToggle() {

    }

    @Override
    public void onVideoStart(int duration) {

    }

    @Override
    public void onVideoResume(int position) {

    }

    @Override
    public void onVideoPause(int position) {

    }

    @Override
    public void onVideoComplete(int position) {

    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onDurationChanged(int duration, int position) {

    }

    @Override
    public void onSeekChanged(int position, int duration) {

    }
}
