package com.ak.torch.base.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ak.base.app.AppContext;
import com.ak.base.receiver.ThrottledReceiverRegistry;

/**
 * Shows a download's notification in each of its states; the taps on it come back as the
 * NotifyBuilder broadcasts, which the helper has the client's receiver registry listen for.
 */
public final class NotifyHelper {

    private static final String[] ACTIONS = {NotifyBuilder.ACTION_CLICK, NotifyBuilder.ACTION_INSTALL,
            NotifyBuilder.ACTION_PAUSE, NotifyBuilder.ACTION_CONTINUE, NotifyBuilder.ACTION_DISMISS};

    public NotifyHelper() {
        for (String action : ACTIONS) {
            ThrottledReceiverRegistry.getInstance().registerAction(action);
        }
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static PendingIntent tap(int id, String text, String action) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(action).setPackage(context.getPackageName())
                .putExtra("notificationId", id).putExtra("name", text);
        int index = 0;
        while (!ACTIONS[index].equals(action)) {
            index++;
        }
        return PendingIntent.getBroadcast(context, id * ACTIONS.length + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @SuppressWarnings("deprecation")
    private static void show(int id, String title, String text, int progress, String action, String button) {
        NotifyBuilder notify = new NotifyBuilder(id, title);
        notify.getBuilder().setContentText(text).setOngoing(progress >= 0);
        if (progress >= 0) {
            notify.getBuilder().setProgress(100, progress, false);
        }
        if (button != null) {
            notify.getBuilder().addAction(0, button, tap(id, title, action));
        } else if (action != null) {
            notify.getBuilder().setContentIntent(tap(id, title, action)).setAutoCancel(true);
        }
        manager().notify(id, notify.getBuilder().build());
    }

    public final void dismiss(int id) {
        manager().cancel(id);
    }

    /**
     * Queued, not yet downloading.
     */
    public final void showWaiting(int id, String title) {
        show(id, title, "等待下载", -1, null, null);
    }

    public final void showDownloading(int id, String title) {
        show(id, title, "下载中", 0, NotifyBuilder.ACTION_PAUSE, "暂停");
    }

    public final void showProgress(int id, int progress, String title) {
        show(id, title, "下载中 " + progress + "%", progress, NotifyBuilder.ACTION_PAUSE, "暂停");
    }

    public final void markPaused(int id, String title) {
        show(id, title, "已暂停", -1, NotifyBuilder.ACTION_CONTINUE, "继续");
    }

    public final void showCompleted(int id, String title) {
        show(id, title, "下载完成，点击安装", -1, NotifyBuilder.ACTION_INSTALL, null);
    }

    public final void showFailed(int id, String title) {
        show(id, title, "下载失败，点击重试", -1, NotifyBuilder.ACTION_CLICK, null);
    }

    /**
     * A reminder with its own text, installing on a tap.
     */
    public final void showStatusText(int id, String text) {
        show(id, text, "", -1, NotifyBuilder.ACTION_DISMISS, null);
    }
}
