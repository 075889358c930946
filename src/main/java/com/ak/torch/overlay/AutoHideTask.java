/*
 * Runnable that VideoControlView.showControls posts with a delay. It clears controlsVisible and
 * calls showControls, which then hides the controls without posting again.
 */
package com.ak.torch.overlay;

final class AutoHideTask implements Runnable {
    private VideoControlView owner;

    AutoHideTask(VideoControlView videoControlView) {
        owner=videoControlView;
    }

    @Override
    public void run() {
        owner.controlsVisible = false;
        owner.showControls();
    }
}
