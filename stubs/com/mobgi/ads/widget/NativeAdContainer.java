/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's NativeAdContainer: only what the mobgi wrappers call.
 */
package com.mobgi.ads.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layout frame a self-drawn ad is bound to. */
public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
