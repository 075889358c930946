package com.ak.torch.player;

/**
 * What a video ad's player tells about its video: VideoPlayerView the first six, the reward video's
 * player (in positions and durations of milliseconds) the rest, each to the listener that hears
 * it; a listener hears nothing of the other half.
 */
public interface AdViewListener {
    default void onVideoStarted(int duration) {
    }

    default void onVideoError(int errorCode) {
    }

    default void onVideoStateChanged(int state) {
    }

    default void onVideoPlaying(int position) {
    }

    /**
     * @param code 0 when the video's address cannot be played
     */
    default void onVideoInfo(int code) {
    }

    default void onVideoSizeUpdated(int width, int height) {
    }

    default void onVideoStart(int duration, int seekPosition) {
    }

    default void onVideoPlay(int position) {
    }

    default void onVideoPause(int position) {
    }

    default void onVideoResume(int position) {
    }

    default void onVideoProgress(int position, int duration) {
    }

    default void onVideoComplete(int position) {
    }

    default void onVideoSkipped(int position) {
    }
}
