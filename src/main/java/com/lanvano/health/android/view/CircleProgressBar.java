/*
 * setProgress and setMaxProgress only store a value and invalidate; onDraw recomputes the ring
 * from the view's size each time, drawing a light grey full circle as the track and then the
 * progress arc over it in circle_progress_color. Zero or negative progress, or a maximum of zero
 * or less, draws no arc.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvofen.ifit.android.R;

/**
 * A ring that fills clockwise from the top with progress / maxProgress (full at or above the
 * maximum, which is 100 until set).
 */
public class CircleProgressBar extends View {

    private int mMaxProgress = 100;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;
    private final int mProgressColor;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ring thickness is 8 dp in pixels.
        mStrokeWidth = 8 * getResources().getDisplayMetrics().density;
        mProgressColor = getResources().getColor(R.color.circle_progress_color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /** The arc's sweep in degrees, 0 to 360. */
    private float getSweepAngle() {
        if (mMaxProgress <= 0 || mProgress <= 0) {
            return 0;
        }
        // Progress above the maximum is capped; e.g. 30 of 120 gives 90 degrees, and 150 of 120
        // gives 360.
        return 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStrokeWidth / 2;
        float size = Math.min(getWidth(), getHeight());
        // A square of the shorter side, centred, inset by half the stroke so the stroke's outer
        // edge touches the square's edge.
        mOval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // -90 degrees starts the sweep at the top, and a positive sweep runs clockwise.
        canvas.drawArc(mOval, -90, getSweepAngle(), false, mPaint);
    }
}
