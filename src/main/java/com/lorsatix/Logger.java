package com.lorsatix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide log switch. Off until initLogSwitch turns it on for a debuggable build; while on,
 * writeToSd also appends each line to log.txt in the app's external files folder "log".
 */
public class Logger {

    public static final String TAG = "Logger";
    public static boolean DEBUG = false;
    private static File sLogFile;

    public static void initLogSwitch(Context context) {
        DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        File dir = context.getExternalFilesDir("log");
        sLogFile = dir == null ? null : new File(dir, "log.txt");
        com.android.sdk.ad.common.utils.LogUtils.updateLogSwitch();
        com.android.sdk.ad.dsp.framework.utils.LogUtils.setEnableLog(DEBUG);
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static synchronized void writeToSd(char level, String tag, String msg) {
        if (!DEBUG || sLogFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }
}
