// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// a chart that draws each data set as a line through its entries (straight, stepped or smoothed),
// with an optional fill below it (its fill drawable, or its colour), circles and value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            float px = 0;
            float py = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = xPos(entries.get(i).getXIndex());
                float y = yPos(entries.get(i).getVal());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    line.lineTo(x, py);
                    line.lineTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    line.lineTo(x, y);
                } else {
                    // Both bezier modes draw this same curve, with control points at the
                    // horizontal midpoint, whereas in MPAndroidChart only HORIZONTAL_BEZIER does
                    // that and CUBIC_BEZIER uses the set's cubic intensity.
                    line.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                }
                px = x;
                py = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always reaches the bottom of the content area, whereas MPAndroidChart
                // fills down to the line given by the set's fill formatter.
                fill.lineTo(px, r.bottom);
                fill.lineTo(xPos(entries.get(0).getXIndex()), r.bottom);
                fill.close();
                if (set.getFillDrawable() != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    set.getFillDrawable().setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                    set.getFillDrawable().draw(canvas);
                    canvas.restore();
                } else {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getColor());
                    mRenderPaint.setAlpha(85);
                    canvas.drawPath(fill, mRenderPaint);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, mRenderPaint);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            setValuePaint(set);
            for (Entry e : entries) {
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                if (set.isDrawCirclesEnabled()) {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, mRenderPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mRenderPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2, mRenderPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(valueText(set, e, s), x, y - radius - Utils.convertDpToPixel(3f), mValuePaint);
                }
            }
        }
    }
}
