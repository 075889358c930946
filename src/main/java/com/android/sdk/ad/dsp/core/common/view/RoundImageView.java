package com.android.sdk.ad.dsp.core.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆角视图: 背景图按圆角裁剪后绘制.
 */
public class RoundImageView extends View {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 6f;
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restore();
	}
}
