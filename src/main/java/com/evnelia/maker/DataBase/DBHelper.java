package com.evnelia.maker.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnelia.maker.Models.MusicFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the device's songs with their play counts (table music), and the tones
 * made from them, per type, with whether each was shown to the user and whether the user set it
 * (table tones).
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String MUSIC_COLUMN_path = "path";
    public static final String MUSIC_COLUMN_title = "title";
    public static final String MUSIC_COLUMN_Type = "type";

    private static final String DATABASE_NAME = "Music.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper sInstance;

    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music (path TEXT PRIMARY KEY, title TEXT, duration INTEGER,"
                + " date_added INTEGER, play_count INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE tones (path TEXT NOT NULL, type TEXT NOT NULL, title TEXT, duration INTEGER,"
                + " date INTEGER, alerted INTEGER NOT NULL DEFAULT 0, selected INTEGER NOT NULL DEFAULT 0,"
                + " PRIMARY KEY (path, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only the first version.
    }

    /** Adds a song, or updates it, keeping its play count. dateAdded is in seconds. */
    public void AddMusic(String path, String title, int duration, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", duration);
        values.put("date_added", dateAdded);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("music", values, "path = ?", new String[]{path}) == 0) {
            values.put("path", path);
            db.insert("music", null, values);
        }
    }

    public void IncreasePlayCount(String path) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", path);
        db.insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.execSQL("UPDATE music SET play_count = play_count + 1 WHERE path = ?", new Object[]{path});
    }

    public List<MusicFile> getMusicFromDB() {
        return readMusic(getReadableDatabase().rawQuery("SELECT path, title, duration FROM music", null), null);
    }

    /**
     * The most played song added since date (in seconds) that has not yet been shown as a tone of
     * this type, or null.
     */
    public MusicFile FilterMusicByDate(long date, String type) {
        List<MusicFile> songs = readMusic(getReadableDatabase().rawQuery(
                "SELECT path, title, duration FROM music WHERE date_added >= ?"
                        + " AND path NOT IN (SELECT path FROM tones WHERE type = ? AND alerted = 1)"
                        + " ORDER BY play_count DESC, date_added DESC LIMIT 1",
                new String[]{String.valueOf(date), type}), type);
        return songs.isEmpty() ? null : songs.get(0);
    }

    public void MarkSongAsAlerted(String title, String type, int duration, long date, String path, boolean alerted) {
        markTone("alerted", title, type, duration, date, path, alerted);
    }

    public void MarkSongAsSelected(String title, String type, int duration, long date, String path, boolean selected) {
        markTone("selected", title, type, duration, date, path, selected);
    }

    private void markTone(String flagColumn, String title, String type, int duration, long date, String path, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", duration);
        values.put("date", date);
        values.put(flagColumn, flag ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("tones", values, "path = ? AND type = ?", new String[]{path, type}) == 0) {
            values.put("path", path);
            values.put("type", type);
            db.insert("tones", null, values);
        }
    }

    private static List<MusicFile> readMusic(Cursor cursor, String type) {
        List<MusicFile> songs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                MusicFile song = new MusicFile();
                song.setMusicPath(cursor.getString(0));
                song.setMusicTitle(cursor.getString(1));
                song.setDuration(cursor.getInt(2));
                song.setType(type);
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
