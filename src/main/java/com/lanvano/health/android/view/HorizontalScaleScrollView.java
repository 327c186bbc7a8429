/*
 * Draws every mark from mMin to mMax in content coordinates offset by half the view width, so at
 * scroll 0 the mMin mark sits under the centre; the scroll applied by the base class moves them.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The horizontal ruler: a mark per unit, longer every 5, labelled every 10, and a fixed centre
 * line marking the chosen value.
 */
public class HorizontalScaleScrollView extends BaseScaleView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        float height = getHeight();
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        for (int value = mMin; value <= mMax; value++) {
            float x = centre + (value - mMin) * mMargin;
            // E.g. values 10, 15 and 17 get marks of one half, one third and one fifth of the
            // height.
            float length = value % 10 == 0 ? height / 2 : value % 5 == 0 ? height / 3 : height / 5;
            canvas.drawLine(x, 0, x, length, mPaint);
            if (value % 10 == 0) {
                // The baseline is raised by the descent so that descenders stay inside the view.
                canvas.drawText(String.valueOf(value), x, height - mPaint.descent(), mPaint);
            }
        }
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4);
        // The canvas is already shifted by the scroll, so adding getScrollX keeps the red line at
        // the view's centre on screen.
        float line = getScrollX() + centre;
        canvas.drawLine(line, 0, line, height * 2 / 3, mPaint);
    }
}
