package com.ak.torch.common.presenter;

import java.util.Set;

/**
 * The host's listener for the app downloads of ads whose action asks for it (callback type 1).
 * Each call names the host's ids of the download and comes on the main thread.
 */
public interface ApkListener {

    void onApkDownloadProgress(Set<String> ids, int progress);

    /**
     * The download started.
     */
    void onApkInstalled(Set<String> ids);

    /**
     * The download finished and goes to install.
     */
    void onApkRemoved(Set<String> ids);

    /**
     * The download failed.
     */
    void onApkArchived(Set<String> ids);

    void onApkCancelled(Set<String> ids);

    /**
     * The download is running.
     */
    void onApkStarted(Set<String> ids);

    /**
     * The download paused.
     */
    void onApkFailed(Set<String> ids);

    /**
     * The app was installed.
     */
    void onApkError(Set<String> ids, String packageName);
}
