/*
 * A TextView whose rounded, filled background is one GradientDrawable that changes color while
 * touched. It starts with a 10-pixel corner radius and the normal fill color. setOvalStyle
 * switches between radius 10 and 50, and setFillColor changes the normal fill; both redraw only
 * when the value changes. A pressed flag makes touch update the background only on transitions:
 * down or move applies the hint color, and up or cancel restores the fill color.
 */
package com.android.sdk.ad.dsp.core.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

@SuppressLint("NewApi")
@SuppressWarnings({"WeakerAccess", "MismatchedReadAndWriteOfArray", "PointlessBooleanExpression", "DanglingJavadoc"})
public class RoundEdgeButton extends TextView {
	private int mRoundRadius = 10;
	private int mFillColor = Color.parseColor("#D94600");
	// Same hue as the fill with alpha 0x50, so the pressed state looks lighter.
	private int mHintFillColor = Color.parseColor("#50D94600");

	private boolean mIsPressedState = false;
	private GradientDrawable mGradientDrawable = new GradientDrawable();

	public RoundEdgeButton(Context context) {
		this(context, null);
	}

	public RoundEdgeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundEdgeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mGradientDrawable.setColor(mFillColor);
		// Matches the initial mRoundRadius of 10, so setOvalStyle(false) does nothing at first.
		mGradientDrawable.setCornerRadius(10);
		ViewUtils.setBackground(this, mGradientDrawable);
	}

	/**
	 * 设置圆角大小：椭圆样式或普通圆角矩形
	 * 
	 * @param isOvalStyle 是否为椭圆样式
	 */
	public void setOvalStyle(boolean isOvalStyle) {

		int newRoundRadius = isOvalStyle ? 50 : 10;

		if (newRoundRadius == mRoundRadius) {
			return;
		}

		mRoundRadius = newRoundRadius;
		mGradientDrawable.setCornerRadius(mRoundRadius);
		invalidate();
	}

	/**
	 * 设置正常填充色
	 * 
	 * @param fillColor 填充色
	 */
	public void setFillColor(int fillColor) {

		if (mFillColor == fillColor) {
			return;
		}

		mFillColor = fillColor;
		mGradientDrawable.setColor(mFillColor);
		invalidate();
	}

	/**
	 * 设置高亮填充色
	 * 
	 * @param hightlightFillColor 高亮填充色
	 */
	public void setHintFillColor(int hightlightFillColor) {
		// Only stored; it takes effect at the next press.
		mHintFillColor = hightlightFillColor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (!mIsPressedState) {
				mIsPressedState = true;
				updateBackground(true);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (mIsPressedState) {
				mIsPressedState = false;
				updateBackground(false);
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	private void updateBackground(boolean isHighlight) {

		if (mGradientDrawable != null) {
			// Clears any plain background color first, then installs the drawable with the chosen
			// color.
			setBackgroundColor(Color.parseColor("#00FFFFFF"));
			mGradientDrawable.setColor(isHighlight ? mHintFillColor : mFillColor);
			ViewUtils.setBackground(this, mGradientDrawable);
		}
	}

	/**
	 * 实现ui回收
	 */
	public void onDestory() {
		// Clears text, focus, animation and the background drawable, logging any failure instead
		// of throwing.
		try {
			clearComposingText();
			clearFocus();
			clearAnimation();
			setBackgroundDrawable(null);
		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
		}
	}

}
