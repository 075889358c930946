package com.evnelia.maker.Receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.evnelia.maker.Dialogs.SuggestionAlertDialog

/** Opens the suggestion overlay for the tone that SuggestionsService announces ("Notification_intent"). */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SuggestionAlertDialog(context).InitAlertDialog(context, intent)
    }
}
