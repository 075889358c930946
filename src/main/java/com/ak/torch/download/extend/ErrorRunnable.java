package com.ak.torch.download.extend;

import com.ak.torch.common.presenter.ApkListener;

import java.util.Set;

/**
 * Tells the host's ApkListener, on the main thread, that the ids' app was installed (its package
 * name given).
 */
final class ErrorRunnable implements Runnable {
    private final ApkDownloadManager.ApkListenerDispatcher dispatcher;
    private final Set<String> ids;
    private final String packageName;

    ErrorRunnable(ApkDownloadManager.ApkListenerDispatcher dispatcher, Set<String> ids, String packageName) {
        this.dispatcher = dispatcher;
        this.ids = ids;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        ApkListener listener = dispatcher.getListener();
        if (listener != null) {
            listener.onApkError(ids, packageName);
        }
    }
}
