/*
 * Hosts a video inside a black inner FrameLayout that holds a TextureView, an ImageView showing a
 * frozen frame while the surface is gone, and an optional controller view. Public calls set the
 * data source, volume state and scale mode, and they forward playback commands to a
 * MediaPlayerWrapper, gated on its integer state. The wrapper reports back through the
 * PlayerEventListener methods, which fan each event out to the ad listener, the event listener and
 * the controller. Prepared, loading-start and first size events are reposted through AppContext.
 * Video size changes drive layoutVideo, which resizes the TextureView, and destroy releases the
 * player and surface texture once.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.async.TaskExecutor;

public final class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
        PlayerEventListener {
    /**
     * Set through setController, which adds it to the container after the texture and snapshot
     * views, so it draws on top of both.
     */
    PlayerController controller;
    private int scaleMode = 0;
    // Boolean.TRUE while the sound is on
    Object volumeState = true;
    AdViewListener adViewListener;
    PlayerEventListener eventListener;
    MediaPlayerWrapper player;
    TextureView textureView;
    FrameLayout container;
    Bitmap snapshot;
    /**
     * Built at field initialization, before the constructor body runs, so the constructor can
     * register it; it is unregistered in onHostActivityDestroyed.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleListener(this);
    private String dataSource;
    private int videoWidth;
    private int videoHeight;
    private boolean showingSnapshot;
    private SurfaceTexture surfaceTexture;
    /**
     * Last specs seen by onMeasure; layoutVideo reads their modes to decide which container side
     * bounds the video.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    /**
     * Sizes from the last completed layoutVideo pass; when the next pass sees the same four values
     * it returns early.
     */
    private int lastVideoWidth = 0;
    private int lastVideoHeight = 0;
    private int lastContainerWidth = 0;
    private int lastContainerHeight = 0;
    /**
     * Set once by destroy and never reset, so repeated destroy calls return at once and later
     * attach and measure passes skip video layout.
     */
    private boolean destroyed;
    private boolean attached;
    /**
     * Limits each prepare to one posted VideoSizeChangeTask: onLoadingStart or the first
     * onSizeUpdated sets it, and prepare clears it.
     */
    private boolean startNotified;
    boolean pausedInBackground;
    private ImageView snapshotView;

    private VideoPlayerView(@NonNull final Context context, byte b) {
        super(context, null);

        // Only an Activity context gets lifecycle callbacks; with any other context the snapshot
        // and background pause logic never runs.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        player = new MediaPlayerWrapper(this);

        if (textureView == null) {
            textureView = new TextureView(getContext());
            // The texture view reports surface creation, updates and destruction back to this
            // view.
            textureView.setSurfaceTextureListener(this);
        }
        if (snapshotView == null) {
            snapshotView = new ImageView(getContext());

        }
        removeView(textureView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        container.addView(textureView, layoutParams);
        // Added after the texture view so it sits above it and can cover the surface while no
        // frames are drawn.
        container.addView(snapshotView, layoutParams);
    }

    public VideoPlayerView(@NonNull Context context) {
        this(context, (byte) 0);
    }

    public final void setController(PlayerController playerController) {
        // The controller is added as a child view, so it must be a View; the check throws before
        // any field changes.
        if (!(playerController instanceof View)) {
            throw new RuntimeException("PlayerController must be an instance of View!!");
        }
        controller = playerController;
        controller.bindPlayer(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView((View) controller, layoutParams);
    }

    public final void setSoundEnabled(boolean enabled) {
        volumeState = enabled;
        if (player != null) {
            player.setSoundEnabled(enabled);
        }
    }

    public final Bitmap getCurrentFrame() {
        return textureView.getBitmap();
    }

    /**
     * Collapses the player's states into public values: 1, 2, 3 and 5 give 0; 4 gives 1; 6 and 9
     * give 2; 7 and 8 give 3; a null player or any other state gives -1. For example, a player in
     * state 9 reports 2.
     */
    public final int getPlaybackState() {
        if (player == null) {
            return -1;
        }
        switch (player.getState()) {
            case 1:
            case 2:
            case 3:
            case 5:
                return 0;
            case 4:
                return 1;
            case 6:
            case 9:
                return 2;
            case 7:
            case 8:
                return 3;
            default:
                return -1;
        }
    }

    public final void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public final void setPlayerCallback(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    public final void setEventListener(PlayerEventListener playerEventListener) {
        this.eventListener = playerEventListener;
    }

    public final synchronized void pause() {
        // Pauses only from states 4 or 2, the same states ActivityLifecycleListener pauses when
        // the activity goes to the background.
        if (player != null && (player.getState() == 4 ||
                player.getState() == 2)) {
            player.pause();
            ErrorLogger.debug("STATE_PAUSED");
        }
    }

    public final synchronized void resume() {
        // Resumes only from states 2, 4, 6 or 9; any other state or a null player is ignored
        // without error.
        if (player != null &&
                (player.getState() == 2 ||
                        player.getState() == 4 ||
                        player.getState() == 6 ||
                        player.getState() == 9)) {
            player.resume();
            ErrorLogger.debug("STATE_PAUSED");
        }
    }

    /**
     * Differs from setSoundEnabled only in the player call: the value goes through
     * applyVolumeState, the same path used to restore sound when the activity resumes.
     */
    public final synchronized void applySoundEnabled(boolean enabled) {
        volumeState = enabled;
        if (player != null) {
            player.applyVolumeState(enabled);
        }
    }

    public final synchronized void applyVolume() {
        if (player != null) {
            player.applyVolumeState(volumeState);
        }
    }

    public final synchronized void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
        // Any nonzero volume, negative included, marks sound as on; only exactly 0 marks it off,
        // so setVolume(0.3f) stores true.
        if (volume != 0) {
            volumeState = true;
        } else {
            volumeState = false;
        }
    }

    public final synchronized boolean isVolumeOn() {
        // setVolumeState can store any object, so anything but a Boolean true, null included,
        // reads as off.
        return volumeState != null && volumeState instanceof Boolean && (Boolean) volumeState;
    }

    public final synchronized void prepare() {
        // Without a player or with a null or empty source nothing happens. Otherwise startNotified
        // is cleared so the next loading or size event posts a fresh VideoSizeChangeTask.
        if (player == null || TextUtils.isEmpty(dataSource)) {
            return;
        }
        startNotified = false;
        player.start(volumeState);
    }

    public final synchronized void setVolumeState(Object volumeState) {
        this.volumeState = volumeState;
        prepare();
    }

    public final synchronized void setDataSource(String dataSource) {
        // The source reaches the player before playback starts; setDataSourceOnly does the same
        // hand-off without starting.
        this.dataSource = dataSource;
        notifyDataSourceInvalid();
        prepare();
    }

    public final synchronized void start() {
        // Unlike prepare, leaves startNotified as is, so no second size task is posted for a start
        // already reported.
        if (player == null || TextUtils.isEmpty(dataSource)) {
            return;
        }
        player.start(volumeState);
    }

    public final synchronized void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public final synchronized void setDataSourceOnly(String dataSource) {
        this.dataSource = dataSource;
        notifyDataSourceInvalid();
    }

    /**
     * Called by ActivityLifecycleListener on host destruction. The player is released here only if
     * the view is detached; an attached view keeps its player.
     */
    synchronized void onHostActivityDestroyed(Activity activity) {
        ErrorLogger.debug("onActivityDestroy");
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (final Exception e) {

        }
        if (!attached) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Once destroyed, the view no longer asks for layout when it is attached again.
        if (!destroyed) {
            requestLayout();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        ErrorLogger.debug("onDetachedFromWindow:" + pausedInBackground);
        // A detach destroys the player only after the host activity has paused; a detach while it
        // is resumed keeps the player and surface.
        if (pausedInBackground) {
            destroy();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for layoutVideo, which runs here once a nonzero video size is known and may
        // override the measured size set above.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        if (videoWidth != 0 && videoHeight != 0) {
            if (!destroyed) {
                layoutVideo(videoWidth, videoHeight);
            }
        }
    }

    public final synchronized void destroy() {
        ErrorLogger.debug("destroy : " + player + " : " + surfaceTexture);
        // destroyed is set before any release, so a release that throws is only logged and later
        // calls still return here.
        if (destroyed) {
            return;
        }
        try {
            destroyed = true;
            if (player != null) {
                player.release();
                player = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            ErrorLogger.debug("destroy Exception:" + e.getMessage());
        }
    }

    /**
     * Sizes the TextureView for the given video dimensions. It skips the work when the video and
     * container dimensions match the last ones laid out, and it waits until the container has a width.
     */
    private void layoutVideo(int videoWidth, int videoHeight) {
        if (textureView.getLayoutParams() == null) return;

        if (lastVideoWidth == videoWidth && lastVideoHeight == videoHeight
                && lastContainerWidth == container.getWidth() && lastContainerHeight == container.getHeight()) return;

        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        // A zero-width container has not been laid out yet; returning before the last-size fields
        // are written lets the next measure pass try again.
        if (containerWidth == 0) return;

        lastVideoWidth = videoWidth;
        lastVideoHeight = videoHeight;
        lastContainerWidth = containerWidth;
        lastContainerHeight = containerHeight;

        int surfaceWidth = videoWidth;
        int surfaceHeight = videoHeight;

        // When neither side is exact, the surface keeps the video's own pixel size.
        if ((View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST)
                && (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST)) {
            surfaceWidth = videoWidth;
            surfaceHeight = videoHeight;
        } else {
            if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
                // Only height is exact, so width follows the ratio: a 1280x720 video in a 360-high
                // container gets 1280*360/720 = 640 wide.
                surfaceWidth = (int) ((double) videoWidth * containerHeight / videoHeight);
                surfaceHeight = containerHeight;

            } else if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                // Only width is exact, so height follows the ratio: 1280x720 in a 540-wide
                // container gives 720*540/1280 = 303.75, truncated to 303.
                surfaceWidth = containerWidth;
                surfaceHeight = (int) (videoHeight * (double) containerWidth / videoWidth);
            } else {
                // Both sides exact: the surface starts as the whole container and is fitted below.
                surfaceWidth = containerWidth;
                surfaceHeight = containerHeight;
            }
        }

        // The view's own measured size becomes the surface size as limited by the specs, and the
        // container is asked to lay out again.
        setMeasuredDimension(getDefaultSize(surfaceWidth, widthMeasureSpec), getDefaultSize(surfaceHeight, heightMeasureSpec));

        container.requestLayout();

        // With a zero side there is no area to fit the video into, so the texture keeps its
        // current params.
        if (surfaceWidth == 0 || surfaceHeight == 0) return;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // scale mode 1 fills the view and crops the video; any other mode fits the whole video inside
        if (scaleMode == 1) {
            // The side too short for the video's ratio is grown: a 400x400 box with a 1280x720
            // video has 1.0 < 1.78, so width becomes 1280*400/720 = 711, extending past the
            // centered container edges.
            if ((surfaceWidth / (double) (surfaceHeight)) < (videoWidth / (double) (videoHeight))) {
                surfaceWidth = videoWidth * surfaceHeight / videoHeight;
            } else {
                surfaceHeight = videoHeight * surfaceWidth / videoWidth;
            }
        } else {
            // The side too long for the ratio is shrunk: the same 400x400 box gets height
            // 720*400/1280 = 225, so the video shows at 400x225, centered.
            if ((surfaceWidth / (double) (surfaceHeight)) >= (videoWidth / (double) (videoHeight))) {
                surfaceWidth = videoWidth * surfaceHeight / videoHeight;
            } else {
                surfaceHeight = videoHeight * surfaceWidth / videoWidth;
            }
        }
        layoutParams.width = surfaceWidth;
        layoutParams.height = surfaceHeight;
        layoutParams.gravity = Gravity.CENTER;
        // The params are handed to a LayoutUpdateTask posted on the texture view instead of being
        // set during this measure pass.
        textureView.post(new LayoutUpdateTask(this, layoutParams));

    }

    @Override
    public final void onPrepared(final int state) {
        // Reposted through AppContext as a StateChangeTask rather than handled on the reporting
        // thread.
        AppContext.post(new StateChangeTask(this, state));
    }

    @Override
    public final void onPlayerProgress(int position, final int duration, final int bufferedPercent) {
        // Progress goes to the event listener and the controller; the ad listener is not told.
        if (eventListener != null) {
            eventListener.onPlayerProgress(position, duration, bufferedPercent);
        }
        if (controller != null) {
            controller.onProgress(position);
        }
    }

    @Override
    public final void onPlaybackStarted(final int duration) {
        if (adViewListener != null) {
            adViewListener.onVideoStarted(duration);
        }
        if (eventListener != null) {
            eventListener.onPlaybackStarted(duration);
        }
        if (controller != null) {
            controller.onPlaybackStarted(duration);
        }
    }

    @Override
    public final void onTimeUpdate(final int position) {
        if (eventListener != null) {
            eventListener.onTimeUpdate(position);
        }
    }

    @Override
    public final void onCompletion() {
        if (eventListener != null) {
            eventListener.onCompletion();
        }
    }

    @Override
    public final void onPlayerError(final int errorCode) {
        if (adViewListener != null) {
            adViewListener.onVideoError(errorCode);
        }
        if (eventListener != null) {
            eventListener.onPlayerError(errorCode);
        }

    }

    @Override
    public final void onStateChanged(final int state) {
        if (adViewListener != null) {
            adViewListener.onVideoStateChanged(state);
        }
        if (eventListener != null) {
            eventListener.onStateChanged(state);
        }
        if (controller != null) {
            controller.onStateChanged(state);
        }
    }

    @Override
    public final void onPlaying(final int position) {
        if (adViewListener != null) {
            adViewListener.onVideoPlaying(position);
        }
        if (eventListener != null) {
            eventListener.onPlaying(position);
        }
        if (controller != null) {
            controller.onPlaying(position);
        }
    }

    @Override
    public final void onInfo(String message, int code) {
        // The ad listener receives only the code; the message goes to the event listener alone.
        if (adViewListener != null) {
            adViewListener.onVideoInfo(code);
        }
        if (eventListener != null) {
            eventListener.onInfo(message, code);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        // Stored even when zero, so onMeasure skips layout until a real size arrives.
        this.videoWidth = width;
        this.videoHeight = height;
        if (width != 0 && height != 0) {
            layoutVideo(width, height);
        }
        if (eventListener != null) {
            eventListener.onVideoSizeChanged(width, height);
        }
        ErrorLogger.debug("onVideoSizeChanged ——> width：" + width + "，height：" + height);

    }

    @Override
    public final void onLoadingStart(final int width, final int height) {
        // Marks the start as reported so the next onSizeUpdated does not post a second
        // VideoSizeChangeTask.
        startNotified = true;
        AppContext.post(new VideoSizeChangeTask(this, width, height));
    }

    @Override
    public final void onBufferingUpdate(int percent) {
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public final void onSizeUpdated(int width, int height) {
        // Falls back to posting the size task on the first size update when no loading start has
        // come since the last prepare.
        if (!startNotified) {
            startNotified = true;
            AppContext.post(new VideoSizeChangeTask(this, width, height));
        }

        if (adViewListener != null) {
            adViewListener.onVideoSizeUpdated(width, height);
        }
        if (eventListener != null) {
            eventListener.onSizeUpdated(width, height);
        }
        if (controller != null) {
            controller.onSizeUpdated(width, height);
        }
    }

    @Override
    public final void onLoopState(boolean loop) {
        if (eventListener != null) {
            eventListener.onLoopState(loop);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int
            height) {
        ErrorLogger.debug("onSurfaceTextureAvailable");
        this.surfaceTexture = surfaceTexture;
        // The surface is handed to the player on the TaskExecutor, not on this callback's thread;
        // surfaceState changes only the label passed to the task.
        if (player != null) {
            String surfaceState = surfaceTexture == null ? "null" : "surface";
            TaskExecutor.getInstance().execute(new SetSurfaceTask(player, "player_setSurface_" + surfaceState, surfaceTexture));
        }
    }

    private void notifyDataSourceInvalid() {
        // No player, or a true return from setDataSource, means nothing to report; a false return
        // reaches the ad listener as info code 0.
        if (player == null || player.setDataSource(dataSource)) {
            return;
        }

        if (adViewListener != null) {
            adViewListener.onVideoInfo(0);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        // The snapshot taken when the activity paused covers the lost surface. Returning false
        // keeps the TextureView from releasing the SurfaceTexture, which destroy releases later.
        if (snapshot != null) {
            snapshotView.setVisibility(VISIBLE);
            snapshotView.setImageBitmap(snapshot);
            showingSnapshot = true;
        }
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        long frameTimeNanos = surface.getTimestamp();
        // A frame with a nonzero timestamp means live video is drawn again, so the snapshot is
        // hidden.
        if (showingSnapshot && frameTimeNanos != 0) {
            snapshotView.setVisibility(GONE);
            showingSnapshot = false;
        }
        this.surfaceTexture = surface;
    }
}
