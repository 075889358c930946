/*
 * A TextView that draws a stroked arc over its text. onDraw creates the Paint on first use, then
 * draws the arc in a fixed square from 2 to 58 pixels with a 5-pixel stroke and a soft shadow. The
 * orange pressed colors are used when mIsPressedState is true. destroyDrawingCache drops the Paint
 * and Path, and the next onDraw recreates the Paint.
 */
package com.android.sdk.ad.dsp.core.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RefreshView extends TextView {
	private int mPadding = 10;
	private boolean mIsPressedState = false;
	private Paint mPaint;
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	private Path mPath;
	private float mContentX;
	private float mContentY;
	private float mRadius;

	public RefreshView(Context context) {
		this(context, null);
	}

	public RefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initData() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Created lazily so the Paint comes back after destroyDrawingCache released it.
		if (mPaint == null) {
			initData();
		}
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		mPaint.setShadowLayer(2.8f, 0.0f, 0.0f, mIsPressedState ? Color.parseColor("#FF9224") : Color.parseColor("#FFFFFF"));
		mPaint.setStyle(Paint.Style.STROKE);
		// Unpressed, the stroke is gray with alpha 0x70, so it is partly see-through.
		mPaint.setColor(mIsPressedState ? Color.parseColor("#FF9224") : Color.parseColor("#703C3C3C"));
		mPaint.setStrokeWidth(5.0f);
		RectF oval = new RectF();// 创建一个圆弧区域
		oval.left = oval.top = 2;// 设置圆弧左边界
		oval.right = oval.bottom = 58;// 设置圆弧右边界

		// Starts at -90 degrees (12 o'clock) and sweeps 220 degrees clockwise. It ends at 130
		// degrees, a little past the 7 o'clock position, and is not closed to the center.
		canvas.drawArc(oval, (float) -90.0, 220, false, mPaint);
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();

		if (mPaint != null) {
			mPaint.reset();
			mPaint = null;
		}

		mPaintFlagsDrawFilter = null;

		if (mPath != null) {
			mPath.close();
			mPath = null;
		}
	}
}
