package com.evnelia.maker.Dialogs

/** Shows how much of the tone has played on the overlay's progress ring. */
internal class OnEverySecond(private val dialog: SuggestionAlertDialog) : Runnable {
    override fun run() {
        val player = dialog.mPlayer
        if (player != null && player.isPlaying && dialog.ToneDuration > 0) {
            dialog.circleProgressBar.progress = Math.min(100, player.currentPosition * 100 / dialog.ToneDuration)
        }
    }
}
