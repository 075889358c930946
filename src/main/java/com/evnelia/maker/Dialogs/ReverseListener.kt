package com.evnelia.maker.Dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the view once its reversed reveal has ended. */
internal class ReverseListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}
