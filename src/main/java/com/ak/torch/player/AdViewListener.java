package com.ak.torch.player;

/**
 * What VideoPlayerView tells the ad about its video.
 */
public interface AdViewListener {
    void onVideoStarted(int duration);

    void onVideoError(int errorCode);

    void onVideoStateChanged(int state);

    void onVideoPlaying(int position);

    /**
     * @param code 0 when the video's address cannot be played
     */
    void onVideoInfo(int code);

    void onVideoSizeUpdated(int width, int height);
}
