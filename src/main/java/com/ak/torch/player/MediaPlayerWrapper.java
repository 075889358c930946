package com.ak.torch.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ak.base.log.ErrorLogger;

/**
 * A MediaPlayer with the player states VideoPlayerView reads: 0 none, 1 source set, 2 preparing,
 * 3 prepared, 4 playing, 5 buffering, 6 paused, 7 completed, 8 error, 9 paused by the host going
 * to the background. A prepared video starts at once; while it plays its position is reported
 * every half second, pausing while it buffers.
 */
final class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerEventListener listener;
    private volatile int state;
    private int bufferedPercent;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != 4 && state != 5) {
                return;
            }
            int position = player.getCurrentPosition();
            if (state == 4 && listener != null) {
                listener.onPlayerProgress(position, player.getDuration(), bufferedPercent);
                listener.onTimeUpdate(position);
                listener.onPlaying(position);
            }
            handler.postDelayed(this, 500);
        }
    };

    MediaPlayerWrapper(PlayerEventListener listener) {
        this.listener = listener;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    final void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    final int getState() {
        return state;
    }

    private void changeState(int newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * False when the source cannot be played.
     */
    final boolean setDataSource(String source) {
        try {
            player.reset();
            player.setDataSource(source);
            state = 1;
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            state = 8;
            return false;
        }
    }

    final void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * Prepares a newly set source, or plays a prepared, paused or finished one.
     */
    final void start(Object volumeState) {
        applyVolumeState(volumeState);
        if (state == 1) {
            player.prepareAsync();
            changeState(2);
        } else if (state == 3 || state == 6 || state == 7 || state == 9) {
            play();
        }
    }

    private void play() {
        player.start();
        changeState(4);
        handler.post(progressTask);
    }

    final void pause() {
        player.pause();
        changeState(6);
    }

    final void pauseByBackground() {
        player.pause();
        changeState(9);
    }

    final void resume() {
        play();
    }

    final void reset() {
        handler.removeCallbacks(progressTask);
        player.reset();
        state = 0;
    }

    final void release() {
        handler.removeCallbacks(progressTask);
        player.release();
        state = 0;
    }

    final void setSoundEnabled(boolean enabled) {
        setVolume(enabled ? 1f : 0f);
    }

    /**
     * A Boolean turns the sound on or off; anything else leaves it.
     */
    final void applyVolumeState(Object volumeState) {
        if (volumeState instanceof Boolean) {
            setSoundEnabled((Boolean) volumeState);
        }
    }

    final void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        state = 3;
        if (listener != null) {
            listener.onPrepared(3);
        }
        play();
        if (listener != null) {
            listener.onPlaybackStarted(player.getDuration());
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        state = 7;
        if (listener != null) {
            listener.onCompletion();
        }
        changeState(7);
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        state = 8;
        if (listener != null) {
            listener.onPlayerError(what);
        }
        changeState(8);
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == 4) {
            changeState(5);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == 5) {
            changeState(4);
        }
        if (listener != null) {
            listener.onInfo(String.valueOf(extra), what);
        }
        return true;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        bufferedPercent = percent;
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (listener != null) {
            listener.onSizeUpdated(width, height);
        }
    }
}
