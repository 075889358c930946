package com.evnelia.maker.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evnelia.maker.DataBase.DBHelper;

/** Copies the device's music, as MediaStore lists it, into the app's database. */
public class MediaStoreFetcher {
    public MediaStoreFetcher(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return;
        }
        DBHelper db = DBHelper.getInstance(context);
        try {
            while (cursor.moveToNext()) {
                db.AddMusic(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3));
            }
        } finally {
            cursor.close();
        }
    }
}
