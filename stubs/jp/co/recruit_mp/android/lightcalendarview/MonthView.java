// Stand-in for LightCalendarView's jp.co.recruit_mp.android.lightcalendarview.MonthView (not served by
// Maven Central): one month as a grid of weekday names and days (weeks start on Sunday), with the
// accents set for a day drawn under it; a tapped day is marked and reported to the LightCalendarView.
package jp.co.recruit_mp.android.lightcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.recruit_mp.android.lightcalendarview.accent.Accent;

@SuppressLint("ViewConstructor")
public class MonthView extends View {

    private final LightCalendarView calendarView;
    private final Calendar month = Calendar.getInstance();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Collection<? extends Accent>> accents = new HashMap<>();
    private final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
    private int selectedDay = -1;

    public MonthView(Context context, Date month, LightCalendarView calendarView) {
        super(context);
        this.calendarView = calendarView;
        this.month.setTime(month);
        this.month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        selectPaint.setColor(Color.argb(60, 0, 120, 215));
    }

    /** Replaces the marks: each key's day in this month gets its accents. */
    public void setAccents(Map<Date, ? extends Collection<? extends Accent>> map) {
        accents.clear();
        Calendar c = Calendar.getInstance();
        for (Map.Entry<Date, ? extends Collection<? extends Accent>> e : map.entrySet()) {
            c.setTime(e.getKey());
            if (c.get(Calendar.YEAR) == month.get(Calendar.YEAR) && c.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                accents.put(c.get(Calendar.DAY_OF_MONTH), e.getValue());
            }
        }
        invalidate();
    }

    private int firstColumn() {
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / 7f;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int col = 0; col < 7; col++) {
            canvas.drawText(weekdays[Calendar.SUNDAY + col], cw * (col + 0.5f), ch * 0.5f + textOffset, textPaint);
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn() + day - 1;
            float x = cw * (cell % 7 + 0.5f);
            float y = ch * (cell / 7 + 1.5f);
            if (day == selectedDay) {
                canvas.drawCircle(x, y, Math.min(cw, ch) * 0.45f, selectPaint);
            }
            canvas.drawText(String.valueOf(day), x, y + textOffset, textPaint);
            Collection<? extends Accent> marks = accents.get(day);
            if (marks != null) {
                for (Accent accent : marks) {
                    accent.draw(canvas, x, y + ch * 0.35f, textPaint);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
        int day = row * 7 + Math.min(col, 6) - firstColumn() + 1;
        if (row >= 0 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            selectedDay = day;
            invalidate();
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, day);
            calendarView.dateSelected(c.getTime());
        }
        return true;
    }
}
