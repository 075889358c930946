package com.ak.torch.download.extend;

import com.ak.torch.common.presenter.ApkListener;

import java.util.Set;

/**
 * Tells the host's ApkListener, on the main thread, how far the ids' download got.
 */
final class ProgressRunnable implements Runnable {
    private final ApkDownloadManager.ApkListenerDispatcher dispatcher;
    private final Set<String> ids;
    private final int progress;

    ProgressRunnable(ApkDownloadManager.ApkListenerDispatcher dispatcher, Set<String> ids, int progress) {
        this.dispatcher = dispatcher;
        this.ids = ids;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ApkListener listener = dispatcher.getListener();
        if (listener != null) {
            listener.onApkDownloadProgress(ids, progress);
        }
    }
}
