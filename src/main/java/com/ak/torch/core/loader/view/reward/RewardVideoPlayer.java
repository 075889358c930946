package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.View;

import com.ak.torch.base.video.VideoPlayer;
import com.ak.torch.player.AdViewListener;
import com.ak.torch.player.VideoPlayerView;

/**
 * The reward video's player: a VideoPlayerView whose states it tells the page as start, play,
 * pause, resume, progress, complete and skip.
 */
final class RewardVideoPlayer implements VideoPlayer, AdViewListener {

    private final VideoPlayerView view;
    private final String url;
    private final AdViewListener listener;
    private int duration;
    private int position;
    private boolean playing;
    private boolean paused;

    RewardVideoPlayer(Activity activity, String url, AdViewListener listener) {
        this.view = new VideoPlayerView(activity);
        this.url = url;
        this.listener = listener;
        view.setPlayerCallback(this);
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void load() {
        view.setDataSource(url);
    }

    @Override
    public final void pause() {
        view.pause();
    }

    @Override
    public final void skip() {
        view.pause();
        listener.onVideoSkipped(position);
    }

    @Override
    public final void onVideoStarted(int duration) {
        this.duration = duration;
        listener.onVideoStart(duration, position);
    }

    @Override
    public final void onVideoPlaying(int position) {
        this.position = position;
        listener.onVideoProgress(position, duration);
    }

    /**
     * Player states: 4 playing, 6 and 9 paused, 7 completed.
     */
    @Override
    public final void onVideoStateChanged(int state) {
        switch (state) {
            case 4:
                if (paused) {
                    paused = false;
                    listener.onVideoResume(position);
                } else if (!playing) {
                    playing = true;
                    listener.onVideoPlay(position);
                }
                break;
            case 6:
            case 9:
                if (!paused) {
                    paused = true;
                    listener.onVideoPause(position);
                }
                break;
            case 7:
                listener.onVideoComplete(duration);
                break;
            default:
                break;
        }
    }
}
