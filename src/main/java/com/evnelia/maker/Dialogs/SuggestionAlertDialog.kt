/*
 * Shows a ringtone suggestion as a floating overlay window at the top of the screen and lets the
 * user preview the tone, open it in the editor or set it as the ringtone. InitAlertDialog does all
 * setup from the intent extras: it records the alert in the database, prepares a MediaPlayer on a
 * worker thread, inflates and wires the layout, and then adds it to the WindowManager. The play,
 * pause and back handlers share mPlayer, mFile and playPauseView. afterSavingRingtone registers a
 * saved file with the media store and makes it the default ringtone. runanimation gives any view a
 * circular reveal or hide.
 */
package com.evnelia.maker.Dialogs

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import com.evnelia.maker.Activties.Activity_Editor
import com.evnelia.maker.Activties.Activity_Settings
import com.evnelia.maker.DataBase.DBHelper
import com.evnelia.maker.Models.MusicType
import com.evnelia.maker.R
import com.evnelia.maker.Utils.Constants
import com.evnelia.maker.Utils.SharedPref
import com.evnelia.maker.Views.CircleProgressBar
import com.evnelia.maker.Views.CustomTextView
import com.evnelia.maker.Views.PlayPauseView

import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils

import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Extends View to reach resources and getContext(); the overlay actually shown is the inflated
 * rootview.
 */
class SuggestionAlertDialog(internal var context: Context) : android.view.View(context) {
    /**
     * Created in InitAlertDialog on the calling thread's looper; fadeRunnable is posted to it and
     * removed from it.
     */
    internal lateinit var mhandler: Handler
    internal lateinit var playPauseView: PlayPauseView
    internal lateinit var circleProgressBar: CircleProgressBar
    /**
     * Null until the worker thread in InitAlertDialog has prepared the file; every use here checks
     * for null first.
     */
    internal var mPlayer: MediaPlayer? = null
    /**
     * Preview file at Cachepath. The back key deletes it, and after that the play button reports
     * it as expired.
     */
    internal lateinit var mFile: File
    internal lateinit var Cachepath: String
    private var Path: String? = null
    internal var title: String? = null
    internal lateinit var rootview: android.view.View
    private lateinit var db: DBHelper
    internal var ToneDuration = 0
    private lateinit var sharedPref: SharedPref
    /**
     * Cap on the shown title length; InitAlertDialog lowers it to 20 before truncating.
     */
    private var lengthlimit = 45


    internal val fadeRunnable: Runnable = FadeRunnable(this)
    internal val onEverySecond = OnEverySecond(this)

    @SuppressLint("InflateParams")
    fun InitAlertDialog(context: Context, intent: Intent) {
        mhandler = Handler()
        this.context = context
        sharedPref = SharedPref(context)

        val extras = intent.extras
        title = extras!!.getString(DBHelper.MUSIC_COLUMN_title)
        Path = extras.getString(DBHelper.MUSIC_COLUMN_path)
        Cachepath = extras.get(Constants.KEY_SAVED_RINGTONE_PATH)!!.toString()
        ToneDuration = extras.getInt(Constants.KEY_TONE_DURATION)

        val userName = sharedPref.LoadString(Activity_Settings.KEY_PREF_User_Name, "")


        db = DBHelper.getInstance(context)

        // Records the suggested song as alerted, with a timestamp in whole seconds since the
        // epoch.
        db.MarkSongAsAlerted(title!!, MusicType.RINGTONE.toString(), 0, System.currentTimeMillis() / 1000, Path!!, true)

        val cal = Calendar.getInstance()
        // Stores only the day of the year (1 to 366) as text, with no year.
        sharedPref.SaveString(Constants.Displayed_Check_key, cal.get(Calendar.DAY_OF_YEAR).toString())


        val mWM = context.applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // This constructor's one argument is the window type; the type set below replaces it.
        val mLayout = WindowManager.LayoutParams(android.view.WindowManager.LayoutParams.WRAP_CONTENT)

        mLayout.gravity = Gravity.TOP


        // From Android 8.0 an app overlay must use TYPE_APPLICATION_OVERLAY, and older releases
        // use TYPE_PHONE. Both need the permission to draw over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayout.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mLayout.type = android.view.WindowManager.LayoutParams.TYPE_PHONE
        }
        mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT
        // The height comes from an integer resource given in dp and is converted by dpToPx.
        mLayout.height = dpToPx(resources.getInteger(R.integer.Dialog_height))
        mLayout.alpha = 1.0f
        mLayout.packageName = context.packageName
        mLayout.buttonBrightness = 1f
        mLayout.windowAnimations = R.style.DialogAnimation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            // The assignment replaces all flags. Since FLAG_NOT_FOCUSABLE is not set, the window
            // can take key focus, which the back-key listener needs.
            mLayout.flags = android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        mFile = File(Cachepath)

        if (mPlayer != null)
            mPlayer!!.reset()

        // prepare() blocks while it reads the file, so it runs off the calling thread. mPlayer is
        // assigned only after preparation succeeds; on an IOException it is left as it was.
        val t = object : Thread() {
            override fun run() {
                try {
                    val player = MediaPlayer()
                    player.setDataSource(mFile.absolutePath)
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    player.prepare()
                    mPlayer = player
                } catch (e: IOException) {
                    Log.e(TAG, "Error while creating media player" + e + " FilePath " + mFile.absolutePath)
                }

            }
        }
        t.start()


        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootview = layoutInflater.inflate(R.layout.dialog_suggestion_ringtone, null)
        lengthlimit = 20

        rootview.setFocusableInTouchMode(true)
        rootview.setFocusable(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            rootview.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        rootview.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        rootview.setBackgroundResource(R.color.whiteTransparent)
        // Returns true for every key, so the overlay consumes all key events. On back it pauses
        // playback, deletes the preview file, removes the window, resets the progress bar and
        // cancels the pending fade runnable.
        rootview.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                PauseMusic()
                mFile.delete()
                mWM.removeView(view)
                circleProgressBar.setProgress(0)
                mhandler.removeCallbacks(fadeRunnable)

            }
            true
        }

        val textView = rootview.findViewById(R.id.customdialog_text1) as CustomTextView
        val textView1 = rootview.findViewById(R.id.customdialog_text2) as CustomTextView
        textView.postDelayed(TextUpdater(textView, textView1), 1000)
        // Example: a 25-character title becomes its first 20 characters plus "..", which is 22
        // characters in all.
        if (title!!.length > lengthlimit) {

            title = title!!.substring(0, lengthlimit) + ".."

        }
        textView.text = getContext().getString(R.string.alertdialog_title1) + userName + "!"
        // The title is placed inside HTML bold and colour tags, so any markup characters in it are
        // read as HTML.
        textView1.text = Html.fromHtml(getContext().getString(R.string.alertdialog_title2) + "<b> <font color=#f4f4f5> " + title + "</font> </b>  " + getContext().getString(R.string.alertdialog_title3))



        circleProgressBar = rootview.findViewById(R.id.dialog_progressbar) as CircleProgressBar
        circleProgressBar.progress = 0
        playPauseView = rootview.findViewById(R.id.alert_play_pause_view) as PlayPauseView
        playPauseView.setShowsPlay(false)
        // The view is first forced to the not-playing state, then toggled once, so it always
        // starts in the state opposite to setShowsPlay(false) regardless of earlier state.
        playPauseView.toggle()
        playPauseView.setOnClickListener {
            // Once the back key has deleted the file, a click only shows a toast.
            if (!mFile.exists()) {
                Toast.makeText(context, "Expired! try again later.", Toast.LENGTH_LONG).show()
            } else {
                PlayPauseMusic()
            }
        }
        (rootview.findViewById(R.id.Dialog_EditButton) as ImageButton).setOnClickListener {
            // The overlay is removed before the editor starts. The title passed on is the
            // shortened one ending in "..", if it was cut.
            mWM.removeView(rootview)
            val editorIntent = Intent(context, Activity_Editor::class.java)

            editorIntent.putExtra("path", Path)
            editorIntent.putExtra("title", title)
            editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(editorIntent)
            PauseMusic()
        }

        (rootview.findViewById(R.id.Dialog_Setbutton) as ImageButton).setOnClickListener(SetButtonClick(this, mWM))

        val icon = rootview.findViewById(R.id.dialog_device_image) as ImageView

        icon.postDelayed(DeviceImageAnim(icon), 1300)

        // The overlay appears only here, after every view and listener has been set up.
        mWM.addView(rootview, mLayout)

        runFadeAnimsforarrows()

    }

    fun runFadeAnimsforarrows() {
        // Runs fadeRunnable on mhandler 1.3 seconds after the call. The back key removes it if it
        // is still pending.
        mhandler.postDelayed(fadeRunnable, 1300)
    }

    /**
     * Pauses a playing player or starts a paused one, then flips the icon. While mPlayer is still
     * null, only the icon flips.
     */
    internal fun PlayPauseMusic() {
        if (mPlayer != null) {
            if (mPlayer!!.isPlaying()) {
                mPlayer!!.pause()
            } else {
                mPlayer!!.start()
            }

        }
        playPauseView.toggle()

    }


    /**
     * Example: 100 dp at a display density of 2.0 gives 200 pixels, and toInt() drops any
     * fraction.
     */
    private fun dpToPx(dp: Int): Int {
        val res = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), res.displayMetrics).toInt()
    }





    /**
     * Flips the icon only when playback was actually paused here, so calling it when nothing is
     * playing leaves the icon as it is.
     */
    fun PauseMusic() {
        if (mPlayer != null && mPlayer!!.isPlaying()) {
            mPlayer!!.pause()
            playPauseView.toggle()
        }
    }

    /**
     * title must not be null, since it is read with !! below.
     */
    internal fun afterSavingRingtone(title: CharSequence?, outPath: String, duration: Int) {
        val file = File(outPath)
        val fileSize = file.length()
        // Files of 512 bytes or less are deleted, and nothing is registered or set.
        if (fileSize <= 512) {
            file.delete()
        } else {
            // The type follows the file extension: .m4a and .wav get their own types, and anything
            // else is taken as MP3.
            val mimeType: String?
            if (outPath.endsWith(".m4a"))
                mimeType = "audio/mp4a-latm"
            else if (outPath.endsWith(".wav"))
                mimeType = "audio/wav"
            else
                mimeType = "audio/mpeg"


            val artist = context.getString(R.string.app_name)
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, outPath)
            values.put(MediaStore.MediaColumns.TITLE, title!!.toString() + "")
            values.put(MediaStore.MediaColumns.SIZE, fileSize)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            values.put(MediaStore.Audio.Media.ARTIST, artist)
            values.put(MediaStore.Audio.Media.DURATION, duration)
            // Flags the entry as a ringtone only, not as a notification or alarm sound.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, 1)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 0)
            values.put(MediaStore.Audio.Media.IS_ALARM, 0)
            val newUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store takes no path (DATA) from Android 10 on: the tone goes into the
                // ringtones folder by name, and its bytes through the new row. The store takes the
                // type from the name too, as it knows no "audio/wav" (a WAV file is "audio/x-wav").
                values.remove(MediaStore.MediaColumns.DATA)
                values.remove(MediaStore.MediaColumns.MIME_TYPE)
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
                val inserted = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                inserted?.let { context.contentResolver.openOutputStream(it)!!.use { out -> out.write(file.readBytes()) } }
                inserted
            } else {
                // Before Android 10, any earlier row with the same path is deleted first, so the
                // insert does not meet an existing row for that file.
                val uri = MediaStore.Audio.Media.getContentUriForPath(outPath)
                context.contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf(outPath))
                context.contentResolver.insert(uri, values)
            }
            // A tone the media store did not take is not set, so the default ringtone stays.
            if (newUri == null) return
            // Setting the default ringtone needs the permission to write system settings. The same
            // URI is then kept in preferences.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri)
            sharedPref.SaveString(Constants.RINGTONE_KEY, newUri.toString())
            // Marks the song under Path, the source file from the intent, not under outPath, and
            // uses the duration passed to this method.
            db.MarkSongAsSelected(title.toString(), MusicType.RINGTONE.toString(), duration, System.currentTimeMillis() / 1000, Path!!, true)

        }

    }

    companion object {
        var TAG = "SuggestionAlertDialog"

        /**
         * RevealorHide true reveals the view and false hides it. Example: width 300, top 100 and
         * bottom 300 give cx 150, cy 200 and a radius of max(300, 200) = 300.
         */
        fun runanimation(TargetView: View, durationMs: Int, RevealorHide: Boolean) {

            val cx = TargetView.width / 2
            val cy = (TargetView.top + TargetView.bottom) / 2

            // get the final radius for the clipping circle
            val finalRadius = Math.max(TargetView.width, TargetView.height)

            // Before Lollipop the platform has no circular reveal, so the io.codetail backport is
            // used, and its reverse() supplies the hide animator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val anim = ViewAnimationUtils.createCircularReveal(TargetView, cx, cy, 0f, finalRadius.toFloat())
                anim.interpolator = AccelerateDecelerateInterpolator()
                anim.duration = durationMs.toLong()
                val reverseAnim = anim.reverse()
                if (RevealorHide) {
                    TargetView.visibility = android.view.View.VISIBLE
                    // start the animation
                    anim.start()
                } else {
                    reverseAnim.duration = durationMs.toLong()
                    reverseAnim.addListener(ReverseListener(TargetView))
                    reverseAnim.start()
                }
            } else if (RevealorHide) {
                // The view is made visible before the reveal starts, so the growing circle is
                // drawn.
                val anim = android.view.ViewAnimationUtils.createCircularReveal(TargetView, cx, cy, 0f, finalRadius.toFloat())
                anim.duration = durationMs.toLong()
                TargetView.visibility = android.view.View.VISIBLE
                // start the animation
                anim.start()
            } else {
                // Hiding runs the circle from the full radius down to 0, with RevealListener
                // attached to the animator.
                val anim = android.view.ViewAnimationUtils.createCircularReveal(TargetView, cx, cy, finalRadius.toFloat(), 0f)
                anim.duration = durationMs.toLong()
                anim.addListener(RevealListener(TargetView))
                anim.start()
            }
        }
    }
}
