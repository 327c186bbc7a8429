/*
 * Draws a heart rate chart: a base axis, dashed reference lines with value labels, hour labels
 * every three hours, and for each data item a vertical bar from its minimum to its maximum, capped
 * by circles. Values map linearly: x runs from textWidth across maxXValue hour units, and y runs
 * from the axis height up to zero at maxYValue. onDraw runs drawLine, drawXLabels and drawData in
 * that order on one shared Paint, so each step inherits the color, stroke and style the previous
 * one left.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

public class HeartrateChart extends View {

    private Paint paint;
    private final String TAG = SleepProgressBar.class.getName();
    /**
     * Number of hour slots across the width; 25 leaves room for labels 00:00 through 24:00.
     */
    private float maxXValue = 25;
    private float maxYValue = 250;
    private float textHeight = 20;
    private float textWidth = 40;
    private float lineHeight = 2;
    private List<DataItem> drawItems = new ArrayList<>();
    private int margin = 5;

    private int selectedColor = 0;
    private Paint linePaint;

    public HeartrateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.color_chart_selected);
        // A resolved color of 0 falls back to the button color.
        if (selectedColor == 0) {
            selectedColor = getResources().getColor(R.color.color_buttons);
        }
        // Both the label text size and the height of the bottom label band come from this value.
        textHeight = dpToPx(10);
    }

    private float dpToPx(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }


    /**
     * Copies the items into the chart's own list and redraws; a null list makes addAll throw.
     */
    public void setData(List<DataItem> list) {
        drawItems.clear();
        drawItems.addAll(list);
        invalidate();
    }

    public void setMaxYValue(int max) {
        // Takes effect on the next draw, because this method does not call invalidate.
        maxYValue = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shared paint is created on the first draw; drawHorizontalLine also uses it, so it
        // must not run before onDraw.
        if (paint == null) {
            paint = new Paint();

        }

        //画线
        drawLine(canvas);

        drawXLabels(canvas);

        drawData(canvas);
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.color_chart));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawLine(
            textWidth, getHeight() - textHeight - lineHeight,
            getWidth(), getHeight() - textHeight,
            paint);

        float height = getHeight() - textHeight - lineHeight;
        // e.g. a plot height of 500 px with maxYValue 250 gives 2 px per value unit.
        float lineUnit = height / maxYValue;


        // With the default maximum of 250, this draws reference lines at 50, 150 and 250; the 250
        // line lands at y 0.
        for (int i = 50; i <= maxYValue; i = i + 100) {
            drawHorizontalLine(canvas, i, height - i * lineUnit);
        }

    }

    /**
     * 画水平虚线
     */
    public void drawHorizontalLine(Canvas canvas, int cur, float dy) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.color_chart));
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
        }

        Path path = new Path();
        path.moveTo(textWidth, dy);
        path.lineTo(getWidth(), dy);


        // Dashes of 8 px on and 8 px off, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[] { 8, 8, 8, 8 }, 1);
        linePaint.setPathEffect(effects);
        canvas.drawPath(path, linePaint);


        float start = textHeight;
        paint.setStrokeWidth(0);
        paint.setTextSize(start);
        // The value label sits at the left edge, with its baseline one text height below the line.
        canvas.drawText(String.valueOf(cur), 0, dy + start, paint);
    }

    private void drawXLabels(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float start = textHeight;
        float y = height;

        float xunit = (width - textWidth) / maxXValue;

        paint.setTextSize(start);
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.color_chart));

        // Labels fall at hours 0, 3, ..., 24. With maxXValue 25, the 24 label matches maxXValue -
        // 1 and is shifted so its right edge meets the view edge.
        for (int i = 0; i < maxXValue; i = i + 3) {
            String text = String.format("%02d:%02d", i, 0);
            float x = start + i * xunit;
            if (i == maxXValue - 1) {
                //最后一个文字右对齐
                Rect r = new Rect();
                paint.getTextBounds(text, 0, text.length(), r);
                x = width - r.width();
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * 绘制数据
     */
    private void drawData(Canvas canvas) {
        float width = getWidth() - textWidth;
        float height = getHeight() - textHeight - lineHeight;

        float xunit = width / maxXValue;
        float yunit = height / maxYValue;

        float size = 5;

        paint.setColor(getResources().getColor(R.color.color_chart_heart));

        for (DataItem item : drawItems) {
            // Hour h lands at textWidth + h * xunit, shifted right by half the dot size.
            float x = textWidth + item.hour * xunit + size / 2;
            float yMax = height - item.maxValue * yunit;
            float yMin = height - item.minValue * yunit;
            // The circles use the STROKE style left by drawLine and the zero (hairline) width left
            // by drawXLabels, so they are drawn as outlines.
            canvas.drawCircle(x, yMax, size, paint);
            canvas.drawCircle(x, yMin, size, paint);

            Path path = new Path();
            path.moveTo(x, yMax);
            path.lineTo(x, yMin);
            canvas.drawPath(path, paint);
        }

    }

    /**
     * One plotted column: hour picks the x slot, and minValue and maxValue give the bar ends in
     * chart value units.
     */
    public static class DataItem {

        public int hour;
        public int minValue;
        public int maxValue;
    }
}
