package com.ak.base.log;

import android.util.Log;

/**
 * The client's log. log and debug print only in debug mode; print and logError always print.
 * Each line carries the version of the registered SDK.
 */
public final class ErrorLogger {

    private static final String TAG = "TorchSDK";
    private static boolean debug = false;
    private static SdkInfo sdkInfo;

    public static void register(SdkInfo info) {
        sdkInfo = info;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    private static String withVersion(String message) {
        return sdkInfo == null ? message : sdkInfo.getVersion() + " " + message;
    }

    public static void log(String message) {
        if (debug) {
            Log.i(TAG, withVersion(message));
        }
    }

    public static void log(Throwable throwable) {
        if (debug) {
            Log.w(TAG, withVersion(String.valueOf(throwable)), throwable);
        }
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, withVersion(message));
        }
    }

    public static void print(String message) {
        Log.i(TAG, withVersion(message));
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, withVersion(String.valueOf(throwable)), throwable);
    }
}
