/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeAdContainer: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layout frame a self-drawn ad is bound to. */
public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
