package com.evnelia.maker.Views.SubmitButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A submit button that can be put into an indeterminate (spinning) progress mode. */
public class CircularProgressButton extends Button {
    private boolean mIndeterminateProgressMode;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }
}
