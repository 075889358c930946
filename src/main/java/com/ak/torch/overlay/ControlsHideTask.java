/*
 * Posted when playback completes. It cancels any pending auto-hide and returns the overlay to the
 * cover state.
 */
package com.ak.torch.overlay;

final class ControlsHideTask implements Runnable {
    private VideoControlView owner;

    ControlsHideTask(VideoControlView videoControlView) {
        owner=videoControlView;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.hideRunnable);
        owner.showCover();
    }
}
