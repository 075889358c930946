package com.ak.torch.player;

/**
 * Reports a player state on the main thread.
 */
final class StateChangeTask implements Runnable {

    private final VideoPlayerView view;
    private final int state;

    StateChangeTask(VideoPlayerView view, int state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public final void run() {
        view.onStateChanged(state);
    }
}
