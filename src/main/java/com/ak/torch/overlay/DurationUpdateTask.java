/*
 * Posted when the duration changes. It writes the duration to the duration label as mm:ss and
 * passes it to the progress bar.
 */
package com.ak.torch.overlay;

import java.text.SimpleDateFormat;

final class DurationUpdateTask implements Runnable {
    private VideoControlView owner;
    private int duration;

    DurationUpdateTask(VideoControlView videoControlView, int duration) {
        owner=videoControlView;
        this.duration=duration;
    }

    @Override
    public void run() {
        // The int is formatted as epoch milliseconds, so mm:ss wraps every hour; for example,
        // 65000 gives 01:05 under a whole-hour time zone offset.
        owner.durationText.setText(new SimpleDateFormat("mm:ss").format(Integer.valueOf(duration)));
        owner.progressBar.setDuration(duration);
    }
}
