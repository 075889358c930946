package com.ak.torch.player;

/**
 * Lays the video out for its size, on the main thread.
 */
final class VideoSizeChangeTask implements Runnable {

    private final VideoPlayerView view;
    private final int width;
    private final int height;

    VideoSizeChangeTask(VideoPlayerView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        view.onVideoSizeChanged(width, height);
    }
}
