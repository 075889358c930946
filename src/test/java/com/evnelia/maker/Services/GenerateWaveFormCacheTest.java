package com.evnelia.maker.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evnelia.maker.TestSongs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GenerateWaveFormCacheTest {
    @Before
    public void setUp() throws Exception {
        TestSongs.resetDatabase();
    }

    @Test
    public void writesACacheFilePerSongOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = TestSongs.wav(TestSongs.song(app, "Song.wav", 8), 8, 2, 4);
        GenerateWaveFormCache service = Robolectric.buildService(GenerateWaveFormCache.class).create().get();

        service.onHandleIntent(null);
        File cache = new File(app.getCacheDir(), String.valueOf(song.getPath().hashCode()));
        assertTrue(cache.length() > 0);

        byte[] kept = "kept".getBytes();
        Files.write(cache.toPath(), kept);
        service.onHandleIntent(null);
        assertArrayEquals(kept, Files.readAllBytes(cache.toPath()));
    }
}
