package com.ak.torch.shell.player;

import android.view.View;

import com.ak.torch.player.AdViewListener;
import com.ak.torch.player.VideoPlayerView;

/**
 * A video ad's player: its view for the host to show, and the playback callbacks.
 */
public final class TorchVideoAdPlayer implements AdViewListener {

    /**
     * Playback of the video ad. Positions and durations are in milliseconds.
     */
    public interface Callback {
        void onBufferReady(int duration);

        void onVideoPlayed();

        void onVideoPaused(int progress);

        void onVideoContinue(int progress);

        /**
         * The video cannot play on: its address or the player failed.
         */
        void onVideoStopped(int progress);

        void onVideoCompleted();
    }

    private final VideoPlayerView view;
    private final String video;
    private Callback callback;
    private int position;
    private boolean paused;

    TorchVideoAdPlayer(VideoPlayerView view, String video) {
        this.view = view;
        this.video = video;
    }

    public final View getUI() {
        return view;
    }

    /**
     * Starts the video, so that even an error in opening it reaches the callback.
     */
    public final void setCallback(Callback callback) {
        this.callback = callback;
        view.setDataSource(video);
    }

    public final void destroy() {
        callback = null;
        view.destroy();
    }

    @Override
    public final void onVideoStarted(int duration) {
        if (callback != null) {
            callback.onBufferReady(duration);
            callback.onVideoPlayed();
        }
    }

    @Override
    public final void onVideoError(int errorCode) {
    }

    /**
     * Player states: 4 playing, 6 and 9 paused, 7 completed, 8 error.
     */
    @Override
    public final void onVideoStateChanged(int state) {
        if (callback == null) {
            return;
        }
        switch (state) {
            case 4:
                if (paused) {
                    paused = false;
                    callback.onVideoContinue(position);
                }
                break;
            case 6:
            case 9:
                paused = true;
                callback.onVideoPaused(position);
                break;
            case 7:
                callback.onVideoCompleted();
                break;
            case 8:
                callback.onVideoStopped(position);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onVideoPlaying(int position) {
        this.position = position;
    }

    @Override
    public final void onVideoInfo(int code) {
        if (code == 0 && callback != null) {
            callback.onVideoStopped(position);
        }
    }

    @Override
    public final void onVideoSizeUpdated(int width, int height) {
    }
}
