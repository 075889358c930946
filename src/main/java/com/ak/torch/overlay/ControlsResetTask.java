/*
 * Posted when playback pauses. It cancels any pending auto-hide, leaves only the play button
 * visible, and hides the more-text label, cover image and every control. Unlike showCover, it
 * keeps the cover hidden and leaves the right-hand label as it was.
 */
package com.ak.torch.overlay;

import android.view.View;

final class ControlsResetTask implements Runnable {

    private VideoControlView owner;

    ControlsResetTask(VideoControlView owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.hideRunnable);
        owner.playButton.setVisibility(View.VISIBLE);
        owner.moreText.setVisibility(View.GONE);
        owner.coverImage.setVisibility(View.GONE);

        owner.closeButton.setVisibility(View.GONE);
        owner.muteButton.setVisibility(View.GONE);
        owner.durationText.setVisibility(View.GONE);
        owner.positionText.setVisibility(View.GONE);
        owner.progressBar.setVisibility(View.GONE);
    }
}
