/*
 * Video overlay that switches between a cover state and a playing state. The cover state shows the
 * cover image, the centre play button and a more-text label. The playing state shows close, mute,
 * both time labels, the progress bar and a right-hand more-text label. Player events set playState
 * and controlsVisible and post small Runnables to a main-looper Handler, so view changes run on
 * the main thread. showControls arms a one-second AutoHideTask whenever the controls are visible,
 * and onPlayToggle flips them only while playState is 1.
 */
package com.ak.torch.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.torch.ui.OverlayDrawables;
import com.ak.torch.ui.DimenUtils;
import com.ak.torch.ui.widget.ProgressBarView;
import com.ak.torch.player.VideoPlayerView;

public final class VideoControlView extends AdOverlayView {

    /**
     * Package-private so the task classes in this package can change these views directly.
     */
    ImageView playButton;
    TextView moreText;
    ImageView coverImage;

    ImageView closeButton;
    ImageView muteButton;
    TextView durationText;
    TextView positionText;
    ProgressBarView progressBar;

    /**
     * Shows or hides the playing-state controls. The event methods, onPlayToggle and AutoHideTask
     * write it, and showControls reads it.
     */
    boolean controlsVisible;
    /**
     * 0 before start, 1 playing, 2 paused and 3 completed, as set by the event methods below.
     */
    private int playState = 0;
    /**
     * Reused as a scratch variable: each addView call gets a fresh params object assigned here
     * first.
     */
    private LayoutParams layoutParams;

    Handler handler;
    private TextView moreTextRight;

    /**
     * This initializer runs after the AdOverlayView constructor, and so after initViews, which
     * means it is still null inside initViews, including in its final showCover call.
     */
    Runnable hideRunnable=new AutoHideTask(this);

    public VideoControlView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        // Created first, because showCover at the end of initViews calls removeCallbacks on it.
        handler = new Handler(Looper.getMainLooper());

        moreText = new TextView(getContext());
        moreText.setPadding(15, 10, 15, 10);
        moreText.setText("查看更多");
        moreText.setTextSize(14F);
        moreText.setTextColor(Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#99373737"));
        drawable.setCornerRadius(10);
        moreText.setBackgroundDrawable(drawable);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DimenUtils.dpToPx(38), 0, 0);
        layoutParams.gravity = Gravity.CENTER;
        addView(moreText, layoutParams);

        // 封面图
        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(coverImage, layoutParams);

        // 播放按钮
        playButton = new ImageView(getContext());
        playButton.setImageDrawable(OverlayDrawables.playIcon);
        layoutParams = new LayoutParams(DimenUtils.dpToPx(43), DimenUtils.dpToPx(43));
        layoutParams.gravity = Gravity.CENTER;
        addView(playButton, layoutParams);
        // Slot 1 gives the play button the base class's first listener.
        bindButton(1, playButton);

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(OverlayDrawables.closeIcon);
        layoutParams = new LayoutParams(DimenUtils.dpToPx(43), DimenUtils.dpToPx(43));
        layoutParams.gravity = Gravity.CENTER;
        addView(closeButton, layoutParams);
        // The close button takes slot 2, the second listener.
        bindButton(2, closeButton);

        moreTextRight = new TextView(getContext());
        moreTextRight.setPadding(DimenUtils.dpToPx(8), DimenUtils.dpToPx(8), DimenUtils.dpToPx(8), DimenUtils.dpToPx(8));
        moreTextRight.setText("查看更多");
        moreTextRight.setTextSize(14F);
        moreTextRight.setTextColor(Color.WHITE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        addView(moreTextRight, layoutParams);

        // 底部控制栏
        LinearLayout bottomLayout = new LinearLayout(getContext());
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 声音按钮
        muteButton = new ImageView(getContext());
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The unselected state shows muteNormalIcon and the selected state shows muteSelectedIcon;
        // onMuteToggle flips the selection.
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, OverlayDrawables.muteNormalIcon);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, OverlayDrawables.muteSelectedIcon);
        muteButton.setImageDrawable(stateListDrawable);

        LinearLayout.LayoutParams mutedParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(31), DimenUtils.dpToPx(45));
        // Slot 6 gives the mute button the base close listener, and the base class keeps no
        // reference to it.
        bindButton(6, muteButton);

        bottomLayout.addView(muteButton, mutedParams);

        durationText = new TextView(getContext());
        durationText.setText("00:00");
        durationText.setTextSize(10F);
        durationText.setTextColor(Color.WHITE);
        durationText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(DimenUtils.dpToPx(10), 0, DimenUtils.dpToPx(8), 0);
        bottomLayout.addView(durationText, tvParams);

        progressBar = new ProgressBarView(getContext());
        // Zero width with weight 1 lets the bar fill the space left between the two time labels.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.weight = 1f;
        bottomLayout.addView(progressBar, barParams);

        positionText = new TextView(getContext());
        positionText.setText("00:00");

        positionText.setTextSize(10F);
        positionText.setTextColor(Color.WHITE);
        positionText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tvParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams2.setMargins(DimenUtils.dpToPx(8), 0, DimenUtils.dpToPx(10), 0);
        bottomLayout.addView(positionText, tvParams2);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DimenUtils.dpToPx(8);
        layoutParams.leftMargin = DimenUtils.dpToPx(16);
        layoutParams.rightMargin = DimenUtils.dpToPx(16);
        layoutParams.gravity = Gravity.BOTTOM;

        addView(bottomLayout, layoutParams);
        // The overlay starts in the cover state.
        showCover();
    }

    @Override
    public void onPlayToggle() {
        super.onPlayToggle();
        // Reacts only while playing; when paused, completed or not yet started, the toggle changes
        // nothing.
        if (playState == 1) {
            controlsVisible = !controlsVisible;
            showControls();
        }
    }

    @Override
    public void setCallback(VideoPlayerView playerView) {
        super.setCallback(playerView);

        // Taps on the player view go to the shared default listener. A null playerView throws
        // here, after the base has stored it.
        playerView.setOnClickListener(getDefaultClickListener());
    }

    @Override
    public void onVideoStart(int duration) {
        super.onVideoStart(duration);
        // Marks playback as running and forces the controls on before the posted task shows them.
        playState = 1;
        controlsVisible = true;
        handler.post(new ControlsUpdateTask(this));
    }

    @Override
    public void onVideoResume(int position) {
        super.onVideoResume(position);
        playState = 1;
        controlsVisible = true;
        handler.post(new ControlsRefreshTask(this));
    }

    @Override
    public void onVideoPause(int position) {
        super.onVideoPause(position);
        // controlsVisible keeps its value, but the posted reset task hides every control anyway.
        playState = 2;
        handler.post(new ControlsResetTask(this));
    }

    @Override
    public void onVideoComplete(int position) {
        super.onVideoComplete(position);
        // After completion onPlayToggle stops reacting, and the posted task brings back the cover.
        playState = 3;
        handler.post(new ControlsHideTask(this));
    }

    @Override
    public void onProgressUpdate(int progress) {
        super.onProgressUpdate(progress);
        handler.post(new PositionUpdateTask(this,progress));
    }

    @Override
    public void onDurationChanged(int duration, int viewSize) {
        super.onDurationChanged(duration, viewSize);
        handler.post(new DurationUpdateTask(this,duration));
    }

    @Override
    public void onMuteToggle() {
        super.onMuteToggle();
        // The icon selection and the player's sound are each flipped from their own current state.
        // This needs setCallback first, because getCallback is dereferenced.
        muteButton.setSelected(!muteButton.isSelected());
        getCallback().setSoundEnabled(!getCallback().isVolumeOn());
    }

    final void showCover() {
        // Cancelled first so that a late AutoHideTask cannot run showControls and hide the cover
        // elements again.
        handler.removeCallbacks(hideRunnable);
        playButton.setVisibility(VISIBLE);
        moreText.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
        closeButton.setVisibility(GONE);
        muteButton.setVisibility(GONE);
        durationText.setVisibility(GONE);
        positionText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        moreTextRight.setVisibility(GONE);
    }

    final void showControls() {
        // Cancelling before reposting keeps at most one hide timer pending.
        handler.removeCallbacks(hideRunnable);
        playButton.setVisibility(GONE);
        moreText.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        // The cover elements are always hidden here, and the control elements follow
        // controlsVisible.
        closeButton.setVisibility(controlsVisible ? VISIBLE : GONE);
        muteButton.setVisibility(controlsVisible ? VISIBLE : GONE);
        durationText.setVisibility(controlsVisible ? VISIBLE : GONE);
        positionText.setVisibility(controlsVisible ? VISIBLE : GONE);
        moreTextRight.setVisibility(controlsVisible ? VISIBLE : GONE);
        progressBar.setVisibility(controlsVisible ? VISIBLE : GONE);
        // For example, onVideoStart sets the flag true, so the controls appear and AutoHideTask
        // hides them 1000 ms later; with the flag false, nothing is posted.
        if (controlsVisible) {
            // auto hide after 1s
            handler.postDelayed(hideRunnable, 1000L);
        }
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        super.setClickListener(listener);

        // Only the two more-text labels receive the outside listener.
        moreText.setOnClickListener(listener);
        moreTextRight.setOnClickListener(listener);
    }

}
