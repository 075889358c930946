package com.ak.download;

import com.ak.download.model.DownloadRecord;

/**
 * One change of a download task, as the downloader tells its listeners.
 * <p>
 * State: 0 queued, 2 started for the first time, 3 downloading, 4 paused, 5 progress, 6 finished,
 * 7 failed, 8 cancelled.
 */
public final class DownloadStatus {
    public final DownloadRecord task;
    public int state;
    /**
     * Percent done.
     */
    public int progress;
    public boolean autoInstall;
    /**
     * Whether the finished file checked out.
     */
    public boolean success;
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public DownloadStatus(DownloadRecord task, int state, int progress) {
        this.task = task;
        this.state = state;
        this.progress = progress;
        this.autoInstall = "true".equals(task.getAutoInstall());
    }
}
