/*
 * Runnable posted to the UI thread once the advertised package is installed; it switches the
 * activity's button to type 6 (open) with zero progress.
 */
package com.ak.torch.plak.reward.download;

final class OpenStateTask implements Runnable {

    private RewardDownloadActivity.DownloadStateListener listener;


    OpenStateTask(RewardDownloadActivity.DownloadStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activityRef.get().updateButtonText(6, 0);
    }
}
