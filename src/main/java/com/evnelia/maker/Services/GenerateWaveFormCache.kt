/*
 * Walks every song the database returns and builds a waveform cache file for each song that lacks
 * one, then starts SuggestionsService. Cache files sit in the app cache directory and are named by
 * the hash code of the song path. An exception thrown out of the loop abandons the remaining
 * songs, but the suggestion service is still started.
 */
package com.evnelia.maker.Services

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.evnelia.maker.DataBase.DBHelper
import com.evnelia.maker.R
import com.evnelia.maker.SoundEditor.CheapSoundFile
import com.evnelia.maker.UILapplication
import com.evnelia.maker.Utils.MediaStoreFetcher

import java.io.File

class GenerateWaveFormCache : IntentService {
    constructor() : super("GenerateWaveFormCache")

    override fun onHandleIntent(intent: Intent?) {
        try {
            MediaStoreFetcher(this)
            val db = DBHelper.getInstance(this)
            val songs = db.musicFromDB
            var i = 0
            val len = songs.size
            while (i < len) {
                loadfile(songs[i].musicPath)
                i++
            }
        } catch (e: Exception) {
        }
        Log.e("GenerateWaveFormCache", "started")
        // The suggestion reads the songs that this pass has put into the database.
        startService(Intent(this, SuggestionsService::class.java))
    }

    fun loadfile(path: String?) {
        val cacheFile = File(UILapplication.getInstance().cacheDir,
            path?.hashCode().toString())
        // A null path throws here, outside loadfile's try, so the exception ends the whole loop in
        // onHandleIntent.
        val mFile = File(path!!)
        // A missing file has length 0, so only an absent cache file triggers work; an existing
        // cache file is kept even if it is empty.
        if (!cacheFile.exists() && cacheFile.length() <= 0) {
            try {
                val mSoundFile = CheapSoundFile.create(mFile.absolutePath, null)
                if (mSoundFile != null) {
                    mSoundFile.computeDoublesForAllZoomLevels()
                    mSoundFile.SaveCache(path)
                }
            } catch (e: Exception) {
                // Decode failures are logged for this song only, and the loop moves on to the next
                // path.
                Log.e(TAG, resources.getString(R.string.e_error_loading) + e)
            }

        }

    }

    companion object {
        private var TAG = "GenerateWaveFormCache"
    }
}
