// Stand-in for LightCalendarView's jp.co.recruit_mp.android.lightcalendarview.accent.Accent (not
// served by Maven Central): a mark a MonthView draws under a day.
package jp.co.recruit_mp.android.lightcalendarview.accent;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Accent {

    private final Object key;

    protected Accent(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    /** Draws the mark centred at (x, y); paint carries the day's text colour. */
    public abstract void draw(Canvas canvas, float x, float y, Paint paint);
}
