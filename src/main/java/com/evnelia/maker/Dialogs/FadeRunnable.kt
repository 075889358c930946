package com.evnelia.maker.Dialogs

/**
 * Runs the overlay's once-a-second work for as long as the overlay is up; Back and the set button
 * remove it from the handler.
 */
internal class FadeRunnable(private val dialog: SuggestionAlertDialog) : Runnable {
    override fun run() {
        dialog.onEverySecond.run()
        dialog.mhandler.postDelayed(this, 1000)
    }
}
