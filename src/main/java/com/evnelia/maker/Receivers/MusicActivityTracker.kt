/*
 * Listens for a broadcast that carries a track title, looks that title up among the device's audio
 * media, and raises the stored play count for the matching file path. onReceive escapes the title
 * and hands it to query, and it acts only when exactly one row matches. query returns null when
 * there is no resolver or when any exception is thrown.
 */
package com.evnelia.maker.Receivers

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.evnelia.maker.DataBase.DBHelper

class MusicActivityTracker : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val track = intent.getStringExtra("track")
        val dbHelper = DBHelper.getInstance(context)
        if (track != null) {
            // Single quotes are doubled because the title is spliced straight into the selection
            // text, so "Don't Stop" becomes "Don''t Stop".
            val songName = track.replace("'", "''")
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val cur = query(
                context, uri, arrayOf(MediaStore.Audio.Media.DATA), "title='" + songName
                        + "'", null, null, 0)
            if (cur != null) {
                try {
                    // Zero matches, or several tracks with the same title, are skipped, so an
                    // ambiguous title changes no count.
                    if (cur.count == 1) {
                        cur.moveToNext()
                        val path = cur.getString(0)
                        Log.e("MusicActivityTracker", track)
                        dbHelper.IncreasePlayCount(path)
                    }
                } finally {
                    cur.close()
                }
            }
        }
    }

    fun query(
        context: Context, uri: Uri, projection: Array<String>,
        selection: String, selectionArgs: Array<String>?,
        sortOrder: String?, limit: Int
    ): Cursor? {
        try {
            val resolver = context.contentResolver
            if (resolver == null) {
                return null
            }
            var limituri: Uri = uri
            if (limit > 0) {
                // A positive limit is added to the URI as a "limit" query parameter; onReceive
                // passes 0, so the plain URI is used.
                limituri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build()
            }
            return resolver.query(limituri, projection, selection, selectionArgs, sortOrder)
        } catch (ex: Exception) {
            return null
        }

    }
}
