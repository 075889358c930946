/*
 * A TextView that swaps its text between two colors while touched. Press and move show the
 * highlight color; release, cancel and any other action restore the default color. Both colors are
 * 0 until the two-argument setTextColor is called.
 */
package com.android.sdk.ad.dsp.core.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HighlightTextView extends TextView {
	private int mDefaultTextColor;
	private int mHighlightTextColor;

	public HighlightTextView(Context context) {
		this(context, null);
	}

	public HighlightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextColor(int defaultTextColor, int highlightTextColor) {
		this.mDefaultTextColor = defaultTextColor;
		this.mHighlightTextColor = highlightTextColor;
		setTextColor(mDefaultTextColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			setTextColor(mHighlightTextColor);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		default:
			setTextColor(mDefaultTextColor);
			break;
		}
		// The event still reaches TextView, so click listeners fire.
		return super.onTouchEvent(event);
	}
}
