package com.evnelia.maker.Dialogs

import android.view.animation.AlphaAnimation

import com.evnelia.maker.Views.CustomTextView

/** Fades the overlay's two lines of text in. */
internal class TextUpdater(private val text1: CustomTextView, private val text2: CustomTextView) : Runnable {
    override fun run() {
        for (text in arrayOf(text1, text2)) {
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 500
            text.startAnimation(fadeIn)
        }
    }
}
