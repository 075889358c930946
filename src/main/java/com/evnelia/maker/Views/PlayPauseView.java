package com.evnelia.maker.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play sign, or a pause sign. The flag is what setShowsPlay is given, and it stands for the play
 * sign: the overlay calls setShowsPlay(false) then toggle() when it opens silent, which shows the
 * play sign, and toggle() on each tap, which shows the pause sign while it plays.
 */
public class PlayPauseView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mShowsPlay;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x26, 0x32, 0x38));
    }

    public void setShowsPlay(boolean showsPlay) {
        mShowsPlay = showsPlay;
        invalidate();
    }

    public void toggle() {
        setShowsPlay(!mShowsPlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mPath.reset();
        if (!mShowsPlay) {
            mPath.addRect(w * 0.25f, h * 0.2f, w * 0.42f, h * 0.8f, Path.Direction.CW);
            mPath.addRect(w * 0.58f, h * 0.2f, w * 0.75f, h * 0.8f, Path.Direction.CW);
        } else {
            mPath.moveTo(w * 0.3f, h * 0.2f);
            mPath.lineTo(w * 0.8f, h * 0.5f);
            mPath.lineTo(w * 0.3f, h * 0.8f);
            mPath.close();
        }
        canvas.drawPath(mPath, mPaint);
    }
}
