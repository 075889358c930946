package com.ak.torch.base.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ak.base.app.AppContext;

/**
 * The notification channel the client's download notifications are posted in.
 */
public final class NotifyCenter {

    /**
     * The channel the notifications go to, the one register made.
     */
    public static String channelId = "torch";

    /**
     * Creates the channel (from Android 8); the name is both its id and its title.
     */
    public static void register(String name) {
        channelId = name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(name, name, NotificationManager.IMPORTANCE_LOW));
        }
    }
}
