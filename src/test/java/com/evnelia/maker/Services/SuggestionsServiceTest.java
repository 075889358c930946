package com.evnelia.maker.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSongs.resetDatabase();
    }

    /** Runs the service on a WAV song of 70 s and returns its announcement of the saved tone. */
    private Intent suggestFrom(int... loudRanges) throws Exception {
        return suggestFrom(TestSongs.wav(TestSongs.song(app, "Song.wav", 70), 70, loudRanges));
    }

    private Intent suggestFrom(File song) throws Exception {
        new MediaStoreFetcher(app);
        Robolectric.buildService(SuggestionsService.class).create().get().onHandleIntent(new Intent());
        // The tone is saved on the recognition thread.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (int i = 0; i < broadcasts.size(); i++) {
                Intent sent = broadcasts.get(i);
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

    /** The saved tone's length in frames (a second each in the WAV songs here). */
    private static int toneFrames(Intent announcement) throws Exception {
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
        assertEquals(34, toneFrames(announcement));
    }

    @Test
    public void theLastLoudPartEndsAtItsLastPoint() throws Exception {
        // Loud from 5 s to 7 s, and from 20 s to 59 s: the tone runs over the later, larger part.
        Intent announcement = suggestFrom(5, 8, 20, 60);
        assertEquals(39000, announcement.getIntExtra(Constants.KEY_TONE_DURATION, 0));
    }

    @Test
    public void savesAToneOfMp3FramesFromATaggedMp3Song() throws Exception {
        // 8 s, loud from 3 s to 5 s; its tags name it, so the recognition answers.
        File song = TestSongs.song(app, "Song.mp3", 8);
        Files.copy(getClass().getResourceAsStream("/com/evnelia/maker/song.mp3"), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent announcement = suggestFrom(song);
        assertTrue(announcement.getStringExtra(Constants.KEY_SAVED_RINGTONE_PATH).endsWith(".mp3"));
        assertEquals(2016, announcement.getIntExtra(Constants.KEY_TONE_DURATION, 0));
        assertEquals(28, toneFrames(announcement)); // of 72 ms
    }

    @Test
    public void withNoSongShowsItsError() {
        Robolectric.buildService(SuggestionsService.class).create().get().onHandleIntent(new Intent());
        assertEquals("Error No file found", ShadowToast.getTextOfLatestToast());
    }
}
