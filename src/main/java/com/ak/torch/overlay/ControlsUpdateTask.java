/*
 * Posted on video start. It cancels the pending auto-hide, then shows the controls, which starts
 * the one-second hide timer.
 */
package com.ak.torch.overlay;

final class ControlsUpdateTask implements Runnable {

    private VideoControlView owner;

    ControlsUpdateTask(VideoControlView owner) {

        this.owner=owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.hideRunnable);
        owner.showControls();
    }
}
