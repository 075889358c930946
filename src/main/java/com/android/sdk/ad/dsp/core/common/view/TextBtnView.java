/*
 * A centered-text TextView that sizes itself as a button for the right edge of a RelativeLayout.
 * Its constructor sets layout params DrawUtils.calculateWidth(163) wide and as tall as the parent,
 * aligned right and vertically centered. setBackgroundColor remembers the color as the default,
 * and touch switches to the hint color on down or move and back on up or cancel. updateHeight can
 * replace the full height with one derived from the width.
 */
package com.android.sdk.ad.dsp.core.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.framework.utils.DrawUtils;

@SuppressLint({"NewApi"})
public class TextBtnView extends TextView {
	private boolean mIsPressedState = false;
	private int mDefaultBgColor;
	private int mHintBgColor;

	public TextBtnView(Context context) {
		this(context, null);
	}

	public TextBtnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DrawUtils.calculateWidth(getContext(), 163),
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		layoutParams.setMargins(0, 0, 0, 0);
		setLayoutParams(layoutParams);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Recorded so that onTouchEvent can restore this color on release.
		mDefaultBgColor = color;
	}

	public void setHintBackgroundColor(int hightlightBgColor) {
		this.mHintBgColor = hightlightBgColor;
	}

	public void updateHeight(int displayWidth) {

		// Ignores widths of 0 or less. The layout params must be RelativeLayout.LayoutParams, as
		// the constructor sets them, and a null value returns early.
		if (displayWidth <= 0) {
			return;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

		if (layoutParams == null) {
			return;
		}

		// Applies only when the display is wider than the button. For example, a width of 326
		// gives a height of 228, since 326 × 0.7 = 228.2 is truncated. The height comes from the
		// width each time, so repeated calls give the same result.
		if (displayWidth > layoutParams.width) {
			layoutParams.height = (int) (layoutParams.width * 0.7F);
			setLayoutParams(layoutParams);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (!mIsPressedState) {
				mIsPressedState = true;
				// Calls super to bypass the override, so mDefaultBgColor keeps the normal color.
				super.setBackgroundColor(mHintBgColor);
			}
			break;
		case MotionEvent.ACTION_UP:

		case MotionEvent.ACTION_CANCEL:
			if (mIsPressedState) {
				mIsPressedState = false;
				super.setBackgroundColor(mDefaultBgColor);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
