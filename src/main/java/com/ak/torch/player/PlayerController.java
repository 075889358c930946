package com.ak.torch.player;

/**
 * A control overlay of VideoPlayerView (a View), told of the playback.
 */
public interface PlayerController {
    void bindPlayer(VideoPlayerView player);

    void onProgress(int position);

    void onPlaybackStarted(int duration);

    void onStateChanged(int state);

    void onPlaying(int position);

    void onSizeUpdated(int width, int height);
}
