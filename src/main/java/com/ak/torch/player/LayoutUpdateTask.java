package com.ak.torch.player;

import android.widget.FrameLayout;

/**
 * Gives the video surface its new size.
 */
final class LayoutUpdateTask implements Runnable {

    private final VideoPlayerView view;
    private final FrameLayout.LayoutParams layoutParams;

    LayoutUpdateTask(VideoPlayerView view, FrameLayout.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        view.textureView.setLayoutParams(layoutParams);
    }
}
