package com.ak.torch.download.extend;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.notify.NotifyBuilder;

/**
 * Runs a download notification's bar from 0 to 100 over the given time, on the main thread, then
 * takes the notification away and runs the install.
 */
final class NotifyProgressTask implements Runnable {
    private final long duration;
    private final long interval;
    private final NotifyBuilder notify;
    private final NotificationManager nm;
    private final InstallAction installAction;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long elapsed;

    NotifyProgressTask(ApkDownloadManager manager, long duration, long interval, NotifyBuilder notify,
                       NotificationManager nm, InstallAction installAction) {
        this.duration = duration;
        this.interval = interval;
        this.notify = notify;
        this.nm = nm;
        this.installAction = installAction;
    }

    final void start() {
        handler.post(this);
    }

    @Override
    public final void run() {
        if (elapsed >= duration) {
            nm.cancel(notify.getId());
            installAction.execute();
            return;
        }
        notify.getBuilder().setProgress(100, (int) (elapsed * 100 / duration), false);
        nm.notify(notify.getId(), notify.getBuilder().build());
        elapsed += interval;
        handler.postDelayed(this, interval);
    }
}
