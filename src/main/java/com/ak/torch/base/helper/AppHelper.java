package com.ak.torch.base.helper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.async.TaskExecutor;
import com.ak.base.app.AppContext;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.HttpTask;

/**
 * Links an ad opens outside the client.
 */
public final class AppHelper {

    /**
     * True when an installed app takes the deep link.
     */
    public static boolean canOpenDeepLink(String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        return intent.resolveActivity(AppContext.getContext().getPackageManager()) != null;
    }

    /**
     * Calls the ad source's replacement tracking link of a click.
     */
    public static void sendReplaceTk(String tk) {
        if (!TextUtils.isEmpty(tk)) {
            TaskExecutor.getInstance().execute(new HttpTask(new HttpRequest(tk, null)));
        }
    }
}
