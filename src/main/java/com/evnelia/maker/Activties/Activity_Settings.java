package com.evnelia.maker.Activties;

import android.app.Activity;

/** The settings screen. The user's name, which the suggestion overlay greets, is kept under KEY_PREF_User_Name. */
public class Activity_Settings extends Activity {
    public static final String KEY_PREF_User_Name = "user_name";
}
