package com.evnelia.maker.Activties;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelia.maker.DataBase.DBHelper;
import com.evnelia.maker.Models.MusicType;
import com.evnelia.maker.R;
import com.evnelia.maker.SoundEditor.CheapSoundFile;
import com.evnelia.maker.Utils.Constants;
import com.evnelia.maker.Views.WaveformView;

import java.io.File;
import java.io.IOException;

/**
 * The tone editor, opened on a song (extras "path" and "title"): shows its waveform, plays the
 * part between the two bars (in frames) and saves it as a tone, which the overlay then offers.
 */
public class Activity_Editor extends Activity {
    private static final String TAG = "Activity_Editor";

    private final Handler mHandler = new Handler();
    private final Runnable mStop = this::stop;
    private String mPath;
    private String mTitle;
    private int mFrames;
    private SeekBar mStart;
    private SeekBar mEnd;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("path");
        mTitle = getIntent().getStringExtra("title");
        setTitle(mTitle);
        double[] heights;
        try {
            heights = loadWaveform();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.e_error_loading) + e, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mFrames = heights.length;
        setContentView(R.layout.activity_editor);
        ((TextView) findViewById(R.id.editor_title)).setText(mTitle);
        ((WaveformView) findViewById(R.id.editor_waveform)).setHeights(heights);
        mStart = findViewById(R.id.editor_start);
        mEnd = findViewById(R.id.editor_end);
        mStart.setMax(mFrames);
        mEnd.setMax(mFrames);
        mEnd.setProgress(mFrames);
        findViewById(R.id.editor_play).setOnClickListener(view -> play());
        findViewById(R.id.editor_save).setOnClickListener(view -> save());
    }

    /** The song's waveform, a height a frame, from its cache file, which is written first when missing. */
    private double[] loadWaveform() throws IOException {
        if (!new File(getCacheDir(), String.valueOf(mPath.hashCode())).exists()) {
            CheapSoundFile soundFile = CheapSoundFile.create(mPath, null);
            soundFile.computeDoublesForAllZoomLevels();
            soundFile.SaveCache(mPath);
        }
        return CheapSoundFile.ReadCache(mPath);
    }

    private int firstFrame() {
        return Math.min(mStart.getProgress(), mEnd.getProgress());
    }

    private int lastFrame() {
        return Math.max(mStart.getProgress(), mEnd.getProgress());
    }

    private void play() {
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Error while creating media player " + e);
            stop();
            return;
        }
        int start = (int) ((long) firstFrame() * mPlayer.getDuration() / mFrames);
        int end = (int) ((long) lastFrame() * mPlayer.getDuration() / mFrames);
        mPlayer.seekTo(start);
        mPlayer.start();
        mHandler.postDelayed(mStop, end - start);
    }

    private void stop() {
        mHandler.removeCallbacks(mStop);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Writes the selection into the RingTone folder, as SuggestionsService does, and announces it. */
    private void save() {
        stop();
        int start = firstFrame();
        int frames = lastFrame() - start;
        File tone = toneFile(".mp3");
        try {
            CheapSoundFile soundFile = CheapSoundFile.create(mPath, null);
            try {
                soundFile.WriteFile(tone, start, frames, false, false, 0);
            } catch (IOException e) {
                // WriteFile copies MP3 frames only; other songs are saved as WAV.
                tone.delete();
                tone = toneFile(".wav");
                soundFile.writewavfile(tone, start, frames, false, false, 0);
            }
            Intent intent = new Intent("Notification_intent");
            intent.setPackage(getPackageName());
            intent.putExtra(Constants.KEY_SAVED_RINGTONE_PATH, tone.getPath());
            intent.putExtra(DBHelper.MUSIC_COLUMN_path, mPath);
            intent.putExtra(DBHelper.MUSIC_COLUMN_title, mTitle);
            intent.putExtra(Constants.KEY_TONE_DURATION, soundFile.pixelsToMillisecs(frames));
            intent.putExtra(DBHelper.MUSIC_COLUMN_Type, MusicType.RINGTONE.toString());
            sendBroadcast(intent);
            finish();
        } catch (IOException e) {
            tone.delete();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /** <external storage>/<app name>/RingTone/, the title's letters and digits, the extension. */
    private File toneFile(String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/RingTone");
        dir.mkdirs();
        return new File(dir, mTitle.replaceAll("[^\\p{L}\\p{Nd}]", "") + extension);
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
