/*
 * Posted on resume. It cancels the pending auto-hide, then shows the controls, which restarts the
 * one-second hide timer.
 */
package com.ak.torch.overlay;

final class ControlsRefreshTask implements Runnable {

    private VideoControlView owner;

    ControlsRefreshTask(VideoControlView owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.hideRunnable);
        owner.showControls();
    }
}
