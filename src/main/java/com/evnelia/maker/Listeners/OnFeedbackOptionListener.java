package com.evnelia.maker.Listeners;

import android.view.View;

/** Implemented by the activity that hosts the feedback screens. */
public interface OnFeedbackOptionListener {
    /** An option was picked: its label, its icon view and the icon's tag (its index in the icon list). */
    void OnOptionSelected(String label, View icon, String iconTag);
}
