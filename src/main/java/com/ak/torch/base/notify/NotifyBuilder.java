package com.ak.torch.base.notify;

import android.app.Notification;
import android.os.Build;

import com.ak.base.app.AppContext;

/**
 * One download notification of the client, and the broadcasts its taps send (to this app only,
 * with the notification's id as "notificationId" and its text as "name").
 */
public final class NotifyBuilder {

    /** A tap on a failed download: fetch it again. */
    public static final String ACTION_CLICK = "com.ak.torch.notify.CLICK";
    /** A tap on a finished download: install it. */
    public static final String ACTION_INSTALL = "com.ak.torch.notify.INSTALL";
    public static final String ACTION_PAUSE = "com.ak.torch.notify.PAUSE";
    public static final String ACTION_CONTINUE = "com.ak.torch.notify.CONTINUE";
    /** A tap on the reminder of a download left uninstalled. */
    public static final String ACTION_DISMISS = "com.ak.torch.notify.DISMISS";

    private final int id;
    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    public NotifyBuilder(int id, String title) {
        this.id = id;
        builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(AppContext.getContext(), NotifyCenter.channelId)
                : new Notification.Builder(AppContext.getContext());
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setOnlyAlertOnce(true);
    }

    public final int getId() {
        return id;
    }

    public final Notification.Builder getBuilder() {
        return builder;
    }
}
