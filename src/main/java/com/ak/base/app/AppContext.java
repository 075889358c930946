package com.ak.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ak.base.log.ErrorLogger;
import com.ak.base.permission.PermissionChecker;

/**
 * The client's context holder: the application context set at start, the main thread and the
 * system services the utilities use.
 */
public final class AppContext {

    private static Context context;
    private static Handler mainHandler;

    /**
     * Keeps the application context, so a passed Activity is not held.
     */
    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Always queues the runnable on the main thread, also when called from it.
     */
    public static void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * Runs the runnable at once when already on the main thread, otherwise queues it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Shows the text briefly on the main thread; an empty text shows nothing.
     */
    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when every permission is held; the tag names the caller in the log.
     */
    public static boolean hasPermission(String tag, String... permissions) {
        for (String permission : permissions) {
            if (!PermissionChecker.hasPermission(permission)) {
                ErrorLogger.log(tag + " needs " + permission);
                return false;
            }
        }
        return true;
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
