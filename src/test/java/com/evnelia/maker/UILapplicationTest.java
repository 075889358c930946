package com.evnelia.maker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UILapplicationTest {
    @Test
    public void theServicesOfTheStartOpenTheOverlayOnASong() throws Exception {
        TestSongs.resetDatabase();
        Application app = RuntimeEnvironment.getApplication();
        TestSongs.wav(TestSongs.song(app, "First.wav", 70), 70, 10, 45);
        TestSongs.wav(TestSongs.song(app, "Second.wav", 70), 70, 20, 50);
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<Thread> preparers = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> preparers.add(Thread.currentThread()));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Runs each service that is asked for as Android would, till the overlay shows.
        for (long end = System.currentTimeMillis() + 30000; windows.getViews().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, started).create().get().onStartCommand(started, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ((TextView) windows.getViews().get(0).findViewById(R.id.customdialog_text2)).getText().toString();
        assertTrue(text, text.contains("First") || text.contains("Second"));
        for (Thread preparer : preparers) {
            preparer.join();
        }
    }
}
