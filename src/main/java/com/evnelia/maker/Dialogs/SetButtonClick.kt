package com.evnelia.maker.Dialogs

import android.view.View
import android.view.WindowManager

/** Sets the suggested tone as the phone's ringtone and closes the overlay. */
internal class SetButtonClick(private val dialog: SuggestionAlertDialog, private val mWM: WindowManager) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.PauseMusic()
        dialog.afterSavingRingtone(dialog.title, dialog.mFile.absolutePath, dialog.ToneDuration)
        dialog.mhandler.removeCallbacks(dialog.fadeRunnable)
        mWM.removeView(dialog.rootview)
    }
}
