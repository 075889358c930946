package com.evnelia.maker.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evnelia.maker.DataBase.DBHelper;
import com.evnelia.maker.SoundEditor.CheapSoundFile;
import com.evnelia.maker.TestSongs;
import com.evnelia.maker.Utils.Constants;
import com.evnelia.maker.Utils.MediaStoreFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSongs.resetDatabase();
    }

    /** Runs the service on a song of 70 s and returns its announcement of the saved tone. */
    private Intent suggestFrom(int... loudRanges) throws Exception {
        File song = TestSongs.song(app, "Song", 70, loudRanges);
        new MediaStoreFetcher(app);
        Robolectric.buildService(SuggestionsService.class).create().get().onHandleIntent(new Intent());
        // The tone is saved on the recognition thread.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("Notification_intent".equals(sent.getAction())) {
                    assertEquals(song.getPath(), sent.getStringExtra(DBHelper.MUSIC_COLUMN_path));
                    assertEquals("Song", sent.getStringExtra(DBHelper.MUSIC_COLUMN_title));
                    assertEquals("RINGTONE", sent.getStringExtra(DBHelper.MUSIC_COLUMN_Type));
                    return sent;
                }
            }
        }
        fail("no tone was announced");
        return null;
    }

    private static int toneSeconds(Intent announcement) throws Exception {
        CheapSoundFile tone = CheapSoundFile.create(announcement.getStringExtra(Constants.KEY_SAVED_RINGTONE_PATH), null);
        assertNotNull(tone);
        tone.computeDoublesForAllZoomLevels();
        return tone.mLenByZoomLevel[0];
    }

    @Test
    public void savesAToneFromTheLoudestPartAndAnnouncesIt() throws Exception {
        // Loud from 10 s to 44 s, and again from 60 s to 62 s: the tone runs over the larger part.
        Intent announcement = suggestFrom(10, 45, 60, 63);
        assertEquals(34000, announcement.getIntExtra(Constants.KEY_TONE_DURATION, 0));
        assertEquals(34, toneSeconds(announcement));
    }

    @Test
    public void theLastLoudPartEndsAtItsLastPoint() throws Exception {
        Intent announcement = suggestFrom(5, 8, 20, 60);
        assertEquals(39000, announcement.getIntExtra(Constants.KEY_TONE_DURATION, 0));
    }

    @Test
    public void withNoSongShowsItsError() {
        Robolectric.buildService(SuggestionsService.class).create().get().onHandleIntent(new Intent());
        assertEquals("Error No file found", ShadowToast.getTextOfLatestToast());
    }
}
