package com.evnelia.maker.Dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the view once its closing reveal has ended. */
internal class RevealListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}
