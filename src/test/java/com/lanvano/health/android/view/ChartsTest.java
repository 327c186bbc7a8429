/*
 * Draws BarChart and SleepProgressBar onto a canvas that records every rectangle, then compares
 * the rounded coordinates and colours with positions worked out from the data. The views are laid
 * out by hand to fixed sizes, so the expected pixels follow only from the chart's arithmetic.
 */
package com.lanvano.health.android.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /** Keeps the filled rectangles drawn on it, with their colours. */
    static class RecordingCanvas extends Canvas {
        final List<String> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void drawRect(RectF rect, Paint paint) {
            rects.add(Math.round(rect.left) + "," + Math.round(rect.top) + "," + Math.round(rect.right) + "," + Math.round(rect.bottom));
            colors.add(paint.getColor());
        }

        @Override
        public int getHeight() {
            return 40;
        }
    }

    @Test
    public void barChartDrawsOneBarPerHourScaledToTheMaximum() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication(), null);
        BarChart.DataItem morning = new BarChart.DataItem();
        morning.hour = 3;
        morning.value = 50;
        BarChart.DataItem noon = new BarChart.DataItem();
        noon.hour = 12;
        noon.value = 100;
        chart.setData(Arrays.asList(morning, noon));
        chart.setMaxYValue(100);
        // The height is 212 px plus 10 dp, so the axis at 212 - 2 = 210 falls the same on every
        // display density.
        chart.layout(0, 0, 500, 212 + Math.round(chart.getResources().getDisplayMetrics().density * 10));
        RecordingCanvas canvas = new RecordingCanvas();
        chart.draw(canvas);

        // 25 hour slots of 20 px; the axis sits 10 dp of labels and 2 px above the bottom
        assertEquals(Arrays.asList("65,105,80,210", "245,0,260,210"), canvas.rects);
    }

    private static Sleep sleep(SleepMode mode, int start, int end) {
        Sleep s = new Sleep();
        s.setMode(mode);
        s.setStartTimestamps(start);
        s.setEndTimestamps(end);
        return s;
    }

    /** A night stored as MainActivity stores it, drawn as segments across the bar. */
    @Test
    public void sleepBarDrawsTheNightsSegments() {
        SleepRowItem night = new SleepRowItem();
        // Segments come from the JSON detail, stored as MainActivity stores it. Their minutes are
        // placed across a bar that the 480-minute duration spans.
        night.setSleepDuration(480);
        night.setDetail(new Gson().toJson(Arrays.asList(sleep(SleepMode.LIGHT, 23 * 60, 60),
                sleep(SleepMode.DEEP, 60, 360), sleep(SleepMode.WAKE, 360, 420))));
        SleepProgressBar bar = new SleepProgressBar(RuntimeEnvironment.getApplication(), null);
        bar.setProgress(night);
        bar.layout(0, 0, 480, 40);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);

        // At 480 px for 480 minutes, one pixel is one minute. Light sleep from 23:00 to 01:00
        // wraps midnight to 120 minutes, giving 0 to 120. Deep sleep of 300 minutes gives 120 to
        // 420, and waking of 60 minutes gives 420 to 480.
        assertEquals(Arrays.asList("0,0,120,40", "120,0,420,40", "420,0,480,40"), canvas.rects);
        assertEquals(bar.getResources().getColor(R.color.sleep_deep_color), (int) canvas.colors.get(1));
    }
}
