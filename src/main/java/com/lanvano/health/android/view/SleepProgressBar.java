/*
 * Draws a horizontal bar of sleep segments, each a filled rectangle whose width is its minutes as
 * a share of the record's total duration, coloured by sleep mode. A segment is highlighted while
 * it is pressed, and its start and end times go to a listener; releasing the touch clears the
 * highlight. setProgress parses the record's JSON detail into DrawItems and requests a redraw.
 * onDraw lays the segments out left to right and stores each rectangle in its item. onTouchEvent
 * hit-tests against those stored rectangles, so a press finds a segment only after it has been
 * drawn.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SleepProgressBar extends View {
    private final String TAG = SleepProgressBar.class.getName();
    private int totalMinutes;
    private Paint paint;

    /**
     * Segments in the order of the JSON list, drawn left to right.
     */
    private List<DrawItem> drawItems = new ArrayList<>();

    /**
     * Set on press and cleared on release or cancel; another ACTION_DOWN while it is set is
     * consumed without a hit test.
     */
    private boolean isDown;
    /**
     * The last segment hit by a press, which is un-highlighted on release.
     */
    private DrawItem selectedItem;
    /**
     * Fill used for the pressed segment in place of its mode colour.
     */
    private int selectedColor = getResources().getColor(R.color.sleep_item_enable);

    public interface OnItemSelectedListener {
        void onItemSelected(int startTime, int endTime);

        void onItemDisSelected();
    }

    private OnItemSelectedListener listener;

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setProgress(SleepRowItem sleepRowItem) {
        drawItems.clear();
        // Widths are scaled against the record's duration, not the sum of segment minutes, so the
        // bar ends exactly at the view's edge only when the two match.
        totalMinutes = sleepRowItem.getSleepDuration();
        // A null or empty detail leaves drawItems empty, so only the background is shown.
        if (!TextUtils.isEmpty(sleepRowItem.getDetail())) {
            List<Sleep> list = new Gson().fromJson(sleepRowItem.getDetail(), new TypeToken<List<Sleep>>() {
            }.getType());
            DrawItem item;
            for (Sleep s : list) {
                item = new DrawItem();
                item.color = getViewColor(s.getMode().ordinal());
                item.min = getSleepMin(s.getStartTimestamps(), s.getEndTimestamps());
                item.startTime = s.getStartTimestamps();
                item.endTime = s.getEndTimestamps();
                drawItems.add(item);
            }
        }
        invalidate();
    }

    public SleepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        int viewWidth = getWidth();
        // Pixels per minute, e.g. a width of 480 and 480 total minutes gives 1, so a 90-minute
        // segment spans 90 px.
        float pers = viewWidth / (float) totalMinutes;
        float left = 0;
        for (DrawItem item : drawItems) {
            if (item.selected) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(item.color);
            }
            paint.setStyle(Paint.Style.FILL);
            float right = pers * item.min + left;
            // The rectangle is built on the first draw and reused afterwards; setProgress creates
            // new items, so new data gets new rectangles.
            if (item.mRect == null) {
                item.mRect = new RectF(left, 0, right, canvas.getHeight());
            }
            canvas.drawRect(item.mRect, paint);
            left = right;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every path returns true so the view keeps receiving the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isDown) {
                return true;
            }
            isDown = true;
            Iterator<DrawItem> iter = drawItems.iterator();
            while (iter.hasNext()) {
                DrawItem s = iter.next();
                // The first stored rectangle containing the point wins; items not yet drawn have
                // no rectangle and are skipped.
                if (s.mRect != null && s.mRect.contains(event.getX(), event.getY())) {
                    selectedItem = s;
                    s.selected = true;
                    invalidate();
                    if (listener != null) {
                        listener.onItemSelected(s.startTime, s.endTime);
                    }
                    break;
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            // Un-highlights the last selected segment, redraws and tells the listener.
            if (selectedItem != null) {
                selectedItem.selected = false;
                invalidate();
                if (listener != null) {
                    listener.onItemDisSelected();
                }
            }
            return true;
        }
        return true;
    }

    // Minutes between start and end, wrapping past midnight
    private int getSleepMin(int sTime, int eTime) {
        int min = 0;
        // Times are minutes of the day: start 1380 and end 420 give 1440 - 1380 + 420 = 480
        // minutes.
        if (sTime > eTime) {
            min += 24 * 60 - sTime;
            min += eTime;
        } else {
            min += eTime - sTime;
        }
        return min;
    }

    /**
     * DEEP and LIGHT get their own colours; any other mode falls back to the wake colour.
     */
    private int getViewColor(int sleepMode) {
        if (sleepMode == SleepMode.DEEP.ordinal()) {
            return getResources().getColor(R.color.sleep_deep_color);
        } else if (sleepMode == SleepMode.LIGHT.ordinal()) {
            return getResources().getColor(R.color.sleep_light_color);
        }
        return getResources().getColor(R.color.sleep_wake_color);
    }

    /**
     * One segment: the start and end times from its Sleep entry, its length in minutes, its mode
     * colour, press state and stored rectangle.
     */
    private class DrawItem {
        public boolean selected;
        public int startTime;
        public int endTime;
        public int color;
        public int min;
        public RectF mRect;
    }

}
