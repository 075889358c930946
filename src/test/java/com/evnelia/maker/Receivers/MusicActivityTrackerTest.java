package com.evnelia.maker.Receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evnelia.maker.DataBase.DBHelper;
import com.evnelia.maker.TestSongs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTrackerTest {
    @Before
    public void setUp() throws Exception {
        TestSongs.resetDatabase();
    }

    @Test
    public void aPlayBroadcastCountsOnePlay() {
        Application app = RuntimeEnvironment.getApplication();
        File song = TestSongs.song(app, "Song.mp3", 200);

        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song"));
        shadowOf(Looper.getMainLooper()).idle();

        Cursor plays = DBHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT play_count FROM music WHERE path = ?", new String[]{song.getPath()});
        plays.moveToFirst();
        assertEquals(1, plays.getInt(0));
        plays.close();
    }
}
