package com.evnelia.maker.Dialogs

import android.widget.ImageView

/** Reveals the overlay's device image with a circular reveal, while the image is still in its window. */
internal class DeviceImageAnim(private val image: ImageView) : Runnable {
    override fun run() {
        if (image.isAttachedToWindow) SuggestionAlertDialog.runanimation(image, 600, true)
    }
}
