package com.evnelia.maker.Entities;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.evnelia.maker.Utils.Constants;
import com.evnelia.maker.Utils.SharedPref;

/**
 * Notes a ringtone change made outside the app: when the phone's ringtone is no longer the one the
 * app set, the app forgets the one it saved.
 */
public class ToneChangeTracker {
    public ToneChangeTracker(Context context) {
        SharedPref sharedPref = new SharedPref(context);
        String saved = sharedPref.LoadString(Constants.RINGTONE_KEY, "");
        Uri current = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (!saved.isEmpty() && (current == null || !saved.equals(current.toString()))) {
            sharedPref.SaveString(Constants.RINGTONE_KEY, "");
        }
    }
}
