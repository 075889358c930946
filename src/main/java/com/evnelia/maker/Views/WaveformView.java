package com.evnelia.maker.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A waveform: a vertical line, centred, for each height (0 to 1), spread over the width. */
public class WaveformView extends View {
    private final Paint mPaint = new Paint();
    private double[] mHeights = new double[0];

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x26, 0x32, 0x38));
    }

    public void setHeights(double[] heights) {
        mHeights = heights;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int i = 0; i < mHeights.length; i++) {
            float x = (float) i * getWidth() / mHeights.length;
            float half = (float) mHeights[i] * middle;
            canvas.drawLine(x, middle - half, x, middle + half, mPaint);
        }
    }
}
