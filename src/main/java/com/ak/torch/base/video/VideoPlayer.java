package com.ak.torch.base.video;

import android.view.View;

/**
 * A video ad's player as a screen uses it.
 */
public interface VideoPlayer {
    View getView();

    /**
     * Starts fetching and playing the video.
     */
    void load();

    void pause();

    /**
     * Stops the video before its end.
     */
    void skip();
}
