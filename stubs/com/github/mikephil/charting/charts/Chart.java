// Stand-in for MPAndroidChart (v2 API; not served by Maven Central): the chart view. It draws the
// whole data at once on a Canvas: the no-data text, the y axes with evenly spaced labels and grid
// lines, one x slot per x label, then the data (LineChart, BarChart). No zoom, pan or highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    /**
     * The legend only stores its settings, and onDraw never draws it in this stub. MPAndroidChart
     * draws a legend for the data sets unless it is disabled.
     */
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private String mNoDataText = "No chart data available.";
    private boolean mDrawGridBackground = true;
    protected float mYMin;
    protected float mYMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mGridPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint(int which) {
        // Any other code gives null in this stub. MPAndroidChart also returns its description
        // paint for PAINT_DESCRIPTION.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    // The whole data is always in view: touch, drag, scale and pinch settings have no effect.
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    private boolean hasEntries() {
        if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                if (!set.getYVals().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The centre of the slot of an x index. */
    protected float xPos(int index) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (index + 0.5f) * r.width() / Math.max(1, mData.getXVals().size());
    }

    protected float yPos(float value) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (value - mYMin) / (mYMax - mYMin) * r.height();
    }

    /** The label of a drawn value: the data set's formatter, else the value with one decimal if it has one. */
    protected String valueText(IDataSet<? extends Entry> set, Entry entry, int setIndex) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(entry.getVal(), entry, setIndex, mViewPortHandler);
        }
        float v = entry.getVal();
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    protected void setValuePaint(IDataSet<? extends Entry> set) {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        mYMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        // Both y axes use the left axis's range in this stub. In MPAndroidChart, data sets can
        // depend on the right axis, which then gets its own range.
        mYMax = mAxisLeft.getAxisMaximum(mData.getYMax());
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
        float gap = Utils.convertDpToPixel(8f);
        float textHeight = mLabelPaint.getTextSize();
        boolean leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        boolean rightLabels = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled();
        float labelWidth = Math.max(mLabelPaint.measureText(yLabel(mYMin)), mLabelPaint.measureText(yLabel(mYMax)));
        XAxis.XAxisPosition position = mXAxis.getPosition();
        boolean xTop = position != XAxis.XAxisPosition.BOTTOM && position != XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean xBottom = position != XAxis.XAxisPosition.TOP && position != XAxis.XAxisPosition.TOP_INSIDE;
        float xLabelSpace = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? textHeight + gap / 2 : 0;
        float valueRoom = textHeight / 2;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.isDrawValuesEnabled()) {
                valueRoom = Math.max(valueRoom, Utils.convertDpToPixel(set.getValueTextSize() + 4f));
            }
        }
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + gap + (leftLabels ? labelWidth + gap / 2 : 0),
                getPaddingTop() + gap + (xTop ? xLabelSpace : 0) + valueRoom,
                getWidth() - getPaddingRight() - gap - (rightLabels ? labelWidth + gap / 2 : 0),
                getHeight() - getPaddingBottom() - gap - (xBottom ? xLabelSpace : 0) - (mDescription.isEmpty() ? 0 : textHeight));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mRenderPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas, xTop, xBottom);
        drawData(canvas);
        if (!mDescription.isEmpty()) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - gap, getHeight() - getPaddingBottom() - gap, mLabelPaint);
        }
    }

    private String yLabel(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float gap = Utils.convertDpToPixel(4f);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
        mGridPaint.setPathEffect(axis.getGridDashPathEffect());
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            // In this stub the labels sit at count evenly spaced, unrounded values from mYMin to
            // mYMax inclusive; for example, 0 to 7 with a count of 6 gives 0, 1.4, 2.8, 4.2, 5.6
            // and 7. MPAndroidChart picks rounded steps instead.
            float v = mYMin + i * (mYMax - mYMin) / (count - 1);
            float y = yPos(v);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(r.left, y, r.right, y, mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(yLabel(v), left ? r.left - gap : r.right + gap, y + mLabelPaint.getTextSize() / 3, mLabelPaint);
            }
        }
        mGridPaint.setPathEffect(null);
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
        float x = left ? r.left : r.right;
        canvas.drawLine(x, r.top, x, r.bottom, mGridPaint);
    }

    private void drawXAxis(Canvas canvas, boolean top, boolean bottom) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        List<String> labels = mData.getXVals();
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float slot = r.width() / Math.max(1, labels.size());
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            float widest = 0;
            for (String label : labels) {
                widest = Math.max(widest, mLabelPaint.measureText(label));
            }
            skip = (int) Math.ceil((widest + Utils.convertDpToPixel(4f)) / slot) - 1;
        }
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (int i = 0; i < labels.size(); i += Math.max(0, skip) + 1) {
            float x = xPos(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, r.top, x, r.bottom, mGridPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float h = mLabelPaint.getTextSize();
                if (bottom) {
                    canvas.drawText(labels.get(i), x, r.bottom + h + Utils.convertDpToPixel(2f), mLabelPaint);
                }
                if (top) {
                    canvas.drawText(labels.get(i), x, r.top - Utils.convertDpToPixel(4f), mLabelPaint);
                }
            }
        }
        mGridPaint.setPathEffect(null);
        mGridPaint.setColor(Color.GRAY);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mXAxis.getAxisLineWidth()));
        if (bottom) {
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, mGridPaint);
        }
        if (top) {
            canvas.drawLine(r.left, r.top, r.right, r.top, mGridPaint);
        }
    }

    /** Draws the data sets inside the content rect, against mYMin..mYMax. */
    protected abstract void drawData(Canvas canvas);
}
