package com.ak.torch.download.extend;

import com.ak.torch.common.presenter.ApkListener;

import java.util.Set;

/**
 * Tells the host's ApkListener, on the main thread, that the ids' download is running.
 */
final class StartedRunnable implements Runnable {
    private final ApkDownloadManager.ApkListenerDispatcher dispatcher;
    private final Set<String> ids;

    StartedRunnable(ApkDownloadManager.ApkListenerDispatcher dispatcher, Set<String> ids) {
        this.dispatcher = dispatcher;
        this.ids = ids;
    }

    @Override
    public final void run() {
        ApkListener listener = dispatcher.getListener();
        if (listener != null) {
            listener.onApkStarted(ids);
        }
    }
}
