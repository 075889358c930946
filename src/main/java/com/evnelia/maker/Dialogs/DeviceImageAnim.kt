package com.evnelia.maker.Dialogs

import android.widget.ImageView

/** Reveals the overlay's device image with a circular reveal. */
internal class DeviceImageAnim(private val image: ImageView) : Runnable {
    override fun run() {
        SuggestionAlertDialog.runanimation(image, 600, true)
    }
}
