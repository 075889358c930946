/*
 * Picks a track from the music database, cuts a short excerpt from it and announces the saved file
 * to the app by broadcast. onHandleIntent looks up a ringtone-keyed MusicFile, and loadfile
 * decodes it into a CheapSoundFile. CheckRecRemoteConfigs then either runs ACRCloud recognition on
 * a RecThread, which calls ManualOffineSelection when it finishes, or calls ManualOffineSelection
 * directly. ManualOffineSelection groups the waveform's data points and chooses a start and end.
 * SaveRingTone writes an MP3, falls back to WAV, takes names from makeRingtoneFilename and ends in
 * PrepareNotificationBroadCast. The fields mFile, mSoundFile, musicFile, outPath and ToneDuration
 * carry state between these steps, so the steps must run in this order.
 */
package com.evnelia.maker.Services

import android.app.IntentService
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.acrcloud.utils.ACRCloudRecognizer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.evnelia.maker.DataBase.DBHelper
import com.evnelia.maker.Entities.ToneChangeTracker
import com.evnelia.maker.Models.MusicFile
import com.evnelia.maker.Models.MusicType
import com.evnelia.maker.Models.SelectionPoint
import com.evnelia.maker.R
import com.evnelia.maker.SoundEditor.CheapSoundFile
import com.evnelia.maker.UILapplication
import com.evnelia.maker.Utils.Constants
import com.evnelia.maker.Utils.SharedPref
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.io.StringWriter

class SuggestionsService : IntentService("SuggestionsService") {
    private lateinit var mFile: File
    private var mSoundFile: CheapSoundFile? = null
    private lateinit var mHandler: Handler
    private lateinit var mSaveHandler: Handler
    private var parentdir: String? = null
    /**
     * Set in onHandleIntent and read by SaveRingTone and the broadcast; most reads use !!, so it
     * must be non-null by then.
     */
    var musicFile: MusicFile? = null
    private lateinit var mSharedPref: SharedPref
    private var outputFile: File? = null
    private var outPath: String? = null
    /**
     * The requested tone length in milliseconds, set by SaveRingTone and sent as a broadcast
     * extra.
     */
    private var ToneDuration = 0

    override fun onHandleIntent(intent: Intent?) {

        Log.e("SuggestionsService", "started")

        mHandler = Handler()
        mSaveHandler = Handler()
        mSharedPref = SharedPref(this)
        ToneChangeTracker(this)

        val database = DBHelper.getInstance(this)
        // 2592000 seconds is 30 days, so the first query passes a cutoff 30 days before now, in
        // Unix seconds.
        musicFile =
            database.FilterMusicByDate(System.currentTimeMillis() / 1000 - 2592000, Constants.RINGTONE_KEY)
        if (musicFile == null) {
            // If nothing matches, the same query is retried with a fixed, much earlier cutoff.
            musicFile = database.FilterMusicByDate((322344281).toLong(), Constants.RINGTONE_KEY)
        }
        musicFile?.type = MusicType.RINGTONE.toString()
        // mFile is lateinit and is assigned only here, so loadfile and RecThread must run only
        // after this check passes.
        if (musicFile?.musicPath != null) {
            mFile = File(musicFile?.musicPath)
            loadfile()
        } else {
            Toast.makeText(this, "Error No file found", Toast.LENGTH_LONG).show()
        }
    }

    fun loadfile() {
        try {
            // If create returns null, the method ends without selecting or saving anything.
            mSoundFile = CheapSoundFile.create(mFile.absolutePath, null)
            if (mSoundFile != null) {
                // Runs before selection, which later reads mLenByZoomLevel and mZoomLevel from
                // this same object.
                mSoundFile!!.computeDoublesForAllZoomLevels()
                CheckRecRemoteConfigs()

                Log.e("SuggestionsService", "loadfile")
            }
        } catch (e: Exception) {
            Log.e("SuggestionsService", "Error while loading sound file" + e)
            SendErrorReport()
        }

    }

    private fun CheckRecRemoteConfigs() {
        // A missing key counts as true, so recognition runs unless the stored flag is false.
        val recStrategyEnabled = mSharedPref.LoadBoolean(Constants.KEY_REC_CHECK, true)

        if (recStrategyEnabled!!) {
            // The thread runs apart from the service's worker thread, so onHandleIntent returns
            // before the tone is picked.
            RecThread().start()
        } else {
            ManualOffineSelection()
        }

        Log.e("SuggestionsService", "CheckRecRemoteConfigs")
    }

    // Groups data points lying within 2.5 s of each other and saves a tone around the largest group
    fun ManualOffineSelection() {
        mSoundFile!!.FilterData()

        val listPoints = ArrayList<SelectionPoint>()
        var starttime = 0.0
        var endime = 0.0
        // echoindex is the number of close pairs in the current run minus one: -1 means none yet,
        // and a run of k close pairs has echoindex k - 1.
        var echoindex = -1
        // One less than the count, so each point is compared with the next; a list of zero or one
        // point yields no groups.
        val datapointsize = mSoundFile!!.dataPointsArrayList.size - 1
        for (i in 0 until datapointsize) {

            // Example: points at 0, 1000, 2000 and 9000 ms. At i = 0 and 1 the pairs are close, so
            // echoindex becomes 0, then 1. At i = 2 the gap is 7000 ms, so the group runs from
            // index 0 to 2000 ms. The 9000 ms point joins no group, because the final pair is a
            // gap.
            if (mSoundFile!!.dataPointsArrayList[i + 1].startMs - mSoundFile!!.dataPointsArrayList[i].startMs <= 2500) {
                echoindex++
                if (mSoundFile!!.dataPointsArrayList.size == i + 2) {
                    starttime = mSoundFile!!.dataPointsArrayList[i - echoindex].startMs
                    endime = mSoundFile!!.dataPointsArrayList[i + 1].startMs
                    listPoints.add(SelectionPoint(i + 1, echoindex, starttime, endime))
                }

            } else {
                // The group before the gap starts at index i - echoindex - 1, as it has
                // echoindex + 2 points.
                starttime = mSoundFile!!.dataPointsArrayList[i - echoindex - 1].startMs
                endime = mSoundFile!!.dataPointsArrayList[i].startMs
                // The group ends at the point before the gap, so endMs is the start of point i
                // rather than point i + 1.
                listPoints.add(SelectionPoint(i + 1, echoindex, starttime, endime))
                // A point with gaps on both sides forms a one-point group with echoindex -1, whose
                // start and end are the same.
                echoindex = -1
            }


        }

        var startposition = 0.0
        var endposition = 0.0
        listPoints.size
        var maxPosition = 0
        // Keeps the group whose yposition is largest and above 0; on a tie the earlier group wins.
        // If no group qualifies, both positions stay 0.
        for (point in listPoints) {

            if (point.yposition > maxPosition) {
                maxPosition = point.yposition
                startposition = point.startMs
                endposition = point.endMs
            }
        }


        val testduration = endposition - startposition
        // A range under 30 s is stretched by moving its end, as long as the new end falls before
        // the waveform's last pixel at the current zoom, converted to ms. Example: 40000 to 52000
        // becomes 40000 to 70000.
        if (testduration < 30000) {
            val extendedEnd = endposition + (30000 - testduration)
            if (extendedEnd < mSoundFile!!.pixelsToMillisecs(mSoundFile!!.mLenByZoomLevel[mSoundFile!!.mZoomLevel] - 1)) {
                endposition = extendedEnd
            }
        }
        // Any start inside the first second moves to 1000 ms. With no group and room to extend,
        // the range becomes 1000 to 30000.
        if (startposition / 1000 < 1) {
            startposition = 1000.0
        }

        SaveRingTone(startposition.toInt(), endposition.toInt())
    }

    fun SaveRingTone(mStartPosMilliS: Int, mEndPosMilliS: Int) {
        var mEndPosMilliS = mEndPosMilliS
        // Taken before the end is clamped below, so it reflects the requested range.
        ToneDuration = mEndPosMilliS - mStartPosMilliS
        // musicFile.duration must be non-null. The end is limited to it.
        if (musicFile!!.duration!! < mEndPosMilliS) {
            mEndPosMilliS = musicFile!!.duration!!
        }
        // Milliseconds become seconds, then frames, so the length passed to the writers is counted
        // in frames.
        val startFrame = mSoundFile!!.secondsToFrames(mStartPosMilliS * 0.001)
        val endFrame = mSoundFile!!.secondsToFrames(mEndPosMilliS * 0.001)
        val duration = endFrame - startFrame


        // Five seconds, in frames, passed as the fade length to both writers.
        val fadeinLength = mSoundFile!!.secondsToFrames(5.toDouble())

        var mp3WriteFailed = false
        // musicTitle must be non-null, or !! throws before any file is written.
        outPath = makeRingtoneFilename(musicFile?.musicTitle!!, ".mp3")
        if (outPath == null) {
            Log.e("Erorr", "No Unique FileName")
            return
        }
        outputFile = File(outPath)


        try {
            mSoundFile!!.WriteFile(outputFile, startFrame, duration, false, false, fadeinLength)
        } catch (e: Exception) {
            // A partly written output is removed before the WAV attempt.
            if (outputFile!!.exists()) outputFile!!.delete()
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            Log.e("error", "Error: Failed to create $outPath")
            Log.e("error", writer.toString())
            // A failed MP3 write triggers the WAV fallback below.
            mp3WriteFailed = true


        }


        if (mp3WriteFailed) {

            // The WAV attempt gets its own name, since the extension differs.
            outPath = makeRingtoneFilename(musicFile?.musicTitle!!, ".wav")


            if (outPath == null) {
                mHandler.post(Runnable { Log.e("Erorr", "No Unique FileName") })
                return
            }
            outputFile = File(outPath)
            try {
                mSoundFile!!.writewavfile(outputFile, startFrame, duration, false, false, fadeinLength)

            } catch (e: Exception) {
                if (outputFile!!.exists()) outputFile!!.delete()
                // The message is compared as an exact string.
                if (e.message != null && e.message == "No space left on device") {
                    Log.e("Error", "no_space_error")
                } else {
                    Log.e("Error", "write_error")
                }
                return
            }


        }

        try {
            // Re-reads the written file and discards the result; if it fails to parse, no
            // broadcast is sent.
            CheapSoundFile.create(outPath, null)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        PrepareNotificationBroadCast()
    }

    private fun PrepareNotificationBroadCast() {
        Log.e("SuggestionsService", "PrepareNotificationBroadCast")
        val intent = Intent()
        intent.action = "Notification_intent"
        // Named for this app, so that its declared receiver gets it
        intent.setPackage(packageName)
        // The receiver gets the saved path, source path, title, requested duration and type.
        intent.putExtra(Constants.KEY_SAVED_RINGTONE_PATH, outPath)
        intent.putExtra(DBHelper.MUSIC_COLUMN_path, musicFile?.musicPath)
        intent.putExtra(DBHelper.MUSIC_COLUMN_title, musicFile?.musicTitle)
        intent.putExtra(Constants.KEY_TONE_DURATION, ToneDuration)
        intent.putExtra(DBHelper.MUSIC_COLUMN_Type, MusicType.RINGTONE.toString())
        sendBroadcast(intent)


    }

    private fun makeRingtoneFilename(title: CharSequence, extension: String): String? {
        var subdir: String
        val externalRootDir = Environment.getExternalStorageDirectory().toString()

        subdir = externalRootDir + "/" + getString(R.string.app_name) + "/RingTone/"
        if (!subdir.endsWith("/")) {
            subdir += "/"
        }
        parentdir = subdir
        // The result of mkdirs is not checked.
        File(parentdir!!).mkdirs()

        // Validate the path
        if (!File(parentdir).isDirectory) {
            parentdir = subdir
        }

        // Turn the title into a filename
        var filename = ""
        // Only letters and digits are kept, so "My Song!" becomes "MySong"; a title with none
        // gives a name that is only the extension.
        for (i in 0 until title.length) {
            if (Character.isLetterOrDigit(title[i])) {
                filename += title[i]
            }
        }

        // Try to make the filename unique
        var path: String? = null
        var i = 0
        val filetest = File(parentdir + filename + extension)
        // Removing an earlier file with the base name usually leaves that name free, so a repeated
        // title replaces the previous tone.
        if (filetest.exists()) filetest.delete()
        // Tries the base name, then base1 to base99, and returns null if all of them exist.
        while (i < 100) {
            var testPath: String
            if (i > 0)
                testPath = parentdir + filename + i + extension
            else
                testPath = parentdir + filename + extension

            try {
                val f = File(testPath)
                // Opening read-only throws when the file is absent; any exception marks the name
                // as free.
                val raf = RandomAccessFile(f, "r")
                raf.close()
            } catch (e: Exception) {
                // Good, the file didn't exist
                path = testPath
                break
            }

            i++
        }

        return path
    }

    private fun DurationSelection(points: ArrayList<Long>, echoesuggestion: String, echoPointId: String, echoareaType: String) {
        var traced = points[0]
        var optimalDiff = points[0]
        optimalDiff = musicFile!!.duration!! - points[0]
        if (optimalDiff < -1) {
            optimalDiff *= -1
        }


        var index = 0
        while (index < points.size) {


            if (points[index] != musicFile!!.duration!!.toLong()) {
                var tracedDiff = musicFile!!.duration!! - points[index]
                if (tracedDiff < -1) {
                    tracedDiff *= -1
                }
                if (tracedDiff < optimalDiff) {
                    optimalDiff = tracedDiff

                    traced = points[index]

                }
            } else {
                break
            }

            index++


        }

    }


    private fun SendErrorReport() {
    }

    inner class RecThread : Thread() {
        override fun run() {
            Log.e("SuggestionsService", "RecThread")
            val recognizer = ACRCloudRecognizer(UILapplication.GetAcrcloudConfigurations(this@SuggestionsService))

            // This call sits outside the try, so only failures after it reach the finally block.
            val result = recognizer.recognizeByFile(mFile.absolutePath, 80)
            try {

                // A return inside try still runs the finally block before the thread ends.
                if (result.toString().contains("No result")) {
                    return
                }
                Log.e("RECTHREAD ", result!!.toString())
                val mapper = ObjectMapper()
                try {
                    // readTree throws IOException on bad JSON. path() yields missing nodes rather
                    // than null, and toString on a text node keeps its JSON quotes.
                    val jsonObject: JsonNode = mapper.readTree(result.toString())
                    val metadata = jsonObject.path("metadata")
                    val itemsarray = metadata.path("music")
                    val items = itemsarray.elements()
                    // next() on an empty music array throws NoSuchElementException, which the
                    // outer catch handles.
                    var first: JsonNode? = items.next()

                    var title: String? = null
                    if (first != null) {
                        title = first.path("title").toString()
                    }

                    var albumName: String? = null

                    if (first != null) {
                        albumName = first.path("album").path("name").toString()
                    }
                    var artistName: String? = null

                    if (first != null) {
                        val artists = first.path("artists")
                        val artistlist = artists.elements()

                        // An empty artists array throws here in the same way.
                        first = artistlist.next()

                        artistName = first.path("name").toString()
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The tone is picked offline from the waveform, whatever the recognition answered.
                ManualOffineSelection()
            }

        }
    }
}
