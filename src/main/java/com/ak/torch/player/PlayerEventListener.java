package com.ak.torch.player;

/**
 * What MediaPlayerWrapper reports of its playback. Positions and durations are in milliseconds;
 * states are MediaPlayerWrapper's.
 */
interface PlayerEventListener {
    void onPrepared(int state);

    void onPlayerProgress(int position, int duration, int bufferedPercent);

    void onPlaybackStarted(int duration);

    void onTimeUpdate(int position);

    void onCompletion();

    void onPlayerError(int errorCode);

    void onStateChanged(int state);

    void onPlaying(int position);

    void onInfo(String message, int code);

    void onVideoSizeChanged(int width, int height);

    void onLoadingStart(int width, int height);

    void onBufferingUpdate(int percent);

    void onSizeUpdated(int width, int height);

    void onLoopState(boolean loop);
}
