/*
 * Posted on each progress update. It moves the progress bar and writes the position label as
 * mm:ss.
 */
package com.ak.torch.overlay;

import java.text.SimpleDateFormat;

final class PositionUpdateTask implements Runnable {
    private VideoControlView owner;
    private int progress;

    PositionUpdateTask(VideoControlView videoControlView, int progress) {
        owner=videoControlView;
        this.progress=progress;
    }

    @Override
    public void run() {
        owner.progressBar.setProgress(progress);
        // Formatted as epoch milliseconds, so 125000 gives 02:05 under a whole-hour time zone
        // offset, and the value wraps after an hour.
        owner.positionText.setText(new SimpleDateFormat("mm:ss").format(Integer.valueOf(progress)));
    }
}
