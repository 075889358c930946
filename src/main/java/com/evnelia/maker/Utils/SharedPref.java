package com.evnelia.maker.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private static final String PREFS_NAME = "SharedPref";
    private final SharedPreferences mPreferences;

    public SharedPref(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean LoadBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String LoadString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void SaveString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
