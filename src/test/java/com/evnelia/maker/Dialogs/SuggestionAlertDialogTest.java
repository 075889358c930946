package com.evnelia.maker.Dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnelia.maker.Activties.Activity_Editor;
import com.evnelia.maker.DataBase.DBHelper;
import com.evnelia.maker.R;
import com.evnelia.maker.SoundEditor.CheapSoundFile;
import com.evnelia.maker.TestSongs;
import com.evnelia.maker.Utils.Constants;
import com.evnelia.maker.Utils.SharedPref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SuggestionAlertDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private final List<Thread> preparers = new CopyOnWriteArrayList<>();
    private File tone;
    private Intent announcement;

    @Before
    public void setUp() throws Exception {
        TestSongs.resetDatabase();
        tone = TestSongs.wav(folder.newFile("tone.wav"), 30);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            preparers.add(Thread.currentThread());
        });
        // What SuggestionsService announces
        announcement = new Intent("Notification_intent").setPackage(app.getPackageName())
                .putExtra(Constants.KEY_SAVED_RINGTONE_PATH, tone.getPath())
                .putExtra(DBHelper.MUSIC_COLUMN_path, "/music/Song.wav")
                .putExtra(DBHelper.MUSIC_COLUMN_title, "Song")
                .putExtra(Constants.KEY_TONE_DURATION, 30000)
                .putExtra(DBHelper.MUSIC_COLUMN_Type, "RINGTONE");
    }

    private View openOverlay() throws InterruptedException {
        return overlayAfter(() -> app.sendBroadcast(announcement));
    }

    /** The overlay that opens on what announce announces. */
    private View overlayAfter(Runnable announce) throws InterruptedException {
        int opened = preparers.size();
        announce.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay prepares its player on a thread of its own.
        for (long end = System.currentTimeMillis() + 10000; preparers.size() == opened && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        preparers.get(opened).join();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    /** Where the sign that the view draws starts, in parts of its width: 0.3 for the play sign, 0.25 for the pause sign. */
    private static float signLeft(View sign) {
        Canvas canvas = new Canvas();
        sign.draw(canvas);
        RectF bounds = new RectF();
        ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPath(0).computeBounds(bounds, true);
        return bounds.left / sign.getWidth();
    }

    @Test
    public void overlayShowsTheTonePlaysItOpensTheEditorAndSetsTheRingtone() throws Exception {
        View overlay = openOverlay();
        assertEquals(app.getColor(R.color.whiteTransparent), ((ColorDrawable) overlay.getBackground()).getColor());
        assertTrue(((TextView) overlay.findViewById(R.id.customdialog_text2)).getText().toString().contains("Song"));

        View play = overlay.findViewById(R.id.alert_play_pause_view);
        assertEquals(0.3f, signLeft(play), 0.001f); // silent: the play sign
        play.performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(0.25f, signLeft(play), 0.001f); // playing: the pause sign
        play.performClick();
        assertFalse(players.get(0).isPlaying());

        overlay.findViewById(R.id.Dialog_EditButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400)); // past the image's reveal, on a removed overlay
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Editor.class.getName(), editor.getComponent().getClassName());
        assertEquals("/music/Song.wav", editor.getStringExtra("path"));

        openOverlay().findViewById(R.id.Dialog_Setbutton).performClick();
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        assertEquals(ringtone, new SharedPref(app).LoadString(Constants.RINGTONE_KEY, ""));
        Cursor row = app.getContentResolver().query(Uri.parse(ringtone), new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("tone.wav", row.getString(0));
        row.close();
        try (InputStream saved = app.getContentResolver().openInputStream(Uri.parse(ringtone))) {
            assertArrayEquals(Files.readAllBytes(tone.toPath()), saved.readAllBytes());
        }
    }

    @Test
    public void editorSavesTheSelectionAsAToneAndTheOverlayOpensOnIt() throws Exception {
        File song = TestSongs.wav(folder.newFile("Song.wav"), 30, 10, 20);
        announcement.putExtra(DBHelper.MUSIC_COLUMN_path, song.getPath());
        openOverlay().findViewById(R.id.Dialog_EditButton).performClick();
        Activity editor = Robolectric.buildActivity(Activity_Editor.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((SeekBar) editor.findViewById(R.id.editor_start)).setProgress(5);
        ((SeekBar) editor.findViewById(R.id.editor_end)).setProgress(20);
        overlayAfter(() -> editor.findViewById(R.id.editor_save).performClick());

        // A WAV song: its tone is written as WAV, of 15 frames (a second each)
        String saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/RingTone/Song.wav").getPath();
        assertEquals(DataSource.toDataSource(saved), shadowOf(players.get(players.size() - 1)).getDataSource());
        CheapSoundFile tone = CheapSoundFile.create(saved, null);
        tone.computeDoublesForAllZoomLevels();
        assertEquals(15, tone.mLenByZoomLevel[0]);
        assertTrue(editor.isFinishing());
    }
}
