package com.ak.torch.download.extend;

import com.ak.torch.common.presenter.ApkListener;

import java.util.Set;

/**
 * Tells the host's ApkListener, on the main thread, that the download of the ids' app started.
 */
final class InstalledRunnable implements Runnable {
    private final ApkDownloadManager.ApkListenerDispatcher dispatcher;
    private final Set<String> ids;

    InstalledRunnable(ApkDownloadManager.ApkListenerDispatcher dispatcher, Set<String> ids) {
        this.dispatcher = dispatcher;
        this.ids = ids;
    }

    @Override
    public final void run() {
        ApkListener listener = dispatcher.getListener();
        if (listener != null) {
            listener.onApkInstalled(ids);
        }
    }
}
