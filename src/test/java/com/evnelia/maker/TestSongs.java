package com.evnelia.maker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evnelia.maker.DataBase.DBHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** Songs for the tests: WAV files made here, songs in MediaStore, and a fresh database. */
public final class TestSongs {
    private TestSongs() {
    }

    /**
     * A mono WAV file of 1024 samples a second, so that each second is one frame: quiet, but loud
     * in the seconds from each loudRanges pair's first to (not including) its second.
     */
    public static File wav(File file, int seconds, int... loudRanges) throws IOException {
        boolean[] loud = new boolean[seconds];
        for (int r = 0; r < loudRanges.length; r += 2) {
            Arrays.fill(loud, loudRanges[r], loudRanges[r + 1], true);
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + seconds * 2048).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + seconds * 2048).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(1024).putInt(2048).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(seconds * 2048);
        for (int i = 0; i < seconds * 1024; i++) {
            wav.putShort((short) ((i % 2 == 0 ? 1 : -1) * (loud[i / 1024] ? 30000 : 1000)));
        }
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /** Adds a song file to MediaStore and returns where MediaStore puts it; the caller writes it. */
    public static File song(Context context, String fileName, int seconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, fileName.endsWith(".mp3") ? "audio/mpeg" : "audio/x-wav");
        values.put(MediaStore.Audio.Media.TITLE, fileName.substring(0, fileName.indexOf('.')));
        values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        return file;
    }

    /** Drops the database singleton, which would keep the previous test's database open. */
    public static void resetDatabase() throws ReflectiveOperationException {
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
