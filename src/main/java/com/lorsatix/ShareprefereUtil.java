package com.lorsatix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own shared preferences file, read and written by key. Android caches the file, so
 * each call may take a new wrapper.
 */
public class ShareprefereUtil {

    private static final String PREFS_NAME = "lorsatix_prefs";
    private final SharedPreferences mPrefs;

    private ShareprefereUtil(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ShareprefereUtil getInstance(Context context) {
        return new ShareprefereUtil(context);
    }

    public int getData(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getData(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void saveData(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void saveData(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
