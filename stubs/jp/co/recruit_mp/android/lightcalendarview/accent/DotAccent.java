// Stand-in for LightCalendarView's jp.co.recruit_mp.android.lightcalendarview.accent.DotAccent (not
// served by Maven Central): a filled dot of the given radius, in the given colour or, when that is
// null, the day's text colour.
package jp.co.recruit_mp.android.lightcalendarview.accent;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DotAccent extends Accent {

    private final float radius;
    private final Integer color;

    public DotAccent(float radius, Integer color, Object key) {
        super(key);
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        Paint dot = new Paint(paint);
        dot.setStyle(Paint.Style.FILL);
        if (color != null) {
            dot.setColor(color);
        }
        canvas.drawCircle(x, y, radius, dot);
    }
}
