package com.ak.torch.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ak.base.app.AppContext;

/**
 * Checks the host's manifest for the activities the client starts.
 */
final class ActivityRegistry {

    static boolean isRegistered(String activityClassName) {
        Context context = AppContext.getContext();
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), activityClassName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
