// Stand-in for MPAndroidChart (v2 API; not served by Maven Central):
// a chart that draws each entry as a bar in its x slot, from the axis minimum (or 0) up to its
// value, with an optional grey shadow over the slot's height and its value above or inside the bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Nothing is highlighted by this chart, so this has no effect. */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        float half = r.width() / Math.max(1, mData.getXVals().size()) * 0.35f;
        float base = yPos(Math.max(mYMin, Math.min(0, mYMax)));
        List<IBarDataSet> sets = mData.getDataSets();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            setValuePaint(set);
            // In this stub every data set draws its bars in the same slot, centred on the entry's
            // x index, so later sets paint over earlier ones. MPAndroidChart v2 instead places the
            // sets of one BarData side by side within each slot.
            for (BarEntry e : set.getYVals()) {
                float x = xPos(e.getXIndex());
                float top = Math.max(r.top, Math.min(r.bottom, yPos(e.getVal())));
                if (mDrawBarShadow) {
                    mRenderPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x - half, r.top, x + half, r.bottom, mRenderPaint);
                }
                mRenderPaint.setColor(set.getColor());
                canvas.drawRect(x - half, Math.min(top, base), x + half, Math.max(top, base), mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    float y = mDrawValueAboveBar ? top - Utils.convertDpToPixel(4f)
                            : top + mValuePaint.getTextSize() + Utils.convertDpToPixel(2f);
                    canvas.drawText(valueText(set, e, s), x, y, mValuePaint);
                }
            }
        }
    }
}
