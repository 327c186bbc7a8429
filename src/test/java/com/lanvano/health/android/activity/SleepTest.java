/*
 * Seeds the bracelet through BoundApp.start with two nights of sleep segments and checks the
 * screens built from them. SleepActivity shows last night's totals, times and warnings plus a list
 * grouped by week. SleepDetailActivity shows the older night, and SleepRankingActivity charts by
 * day, week and month. Each addSleep call gives a minute offset and a state; a segment lasts until
 * the next call's offset, and state 3 marks the end.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lastNightWeeksDetailAndRankings() throws Exception {
        StandIns s = BoundApp.start(b -> {
            // last night: deep 0:00-2:30, light to 7:30, awake to 8:00
            b.addSleep(BoundApp.day(0), 0, 0);
            // 150 minutes of deep sleep, then light from here.
            b.addSleep(BoundApp.day(0), 150, 1);
            b.addSleep(BoundApp.day(0), 450, 2);
            b.addSleep(BoundApp.day(0), 480, 3);
            // ten days ago: deep 1:00-2:00, light to 6:00
            b.addSleep(BoundApp.day(10), 60, 0);
            b.addSleep(BoundApp.day(10), 120, 1);
            b.addSleep(BoundApp.day(10), 360, 3);
        });

        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        // Last night was deep 150 min (02 30), light 150 to 450 (05 00) and awake 450 to 480 (00
        // 30); the total 07 30 is deep plus light and leaves out the awake half hour.
        assertEquals("07 30 02 30 05 00 00 30", text(sleep, R.id.total_hour_tv) + " " + text(sleep, R.id.total_minute_tv)
                + " " + text(sleep, R.id.deep_hour_tv) + " " + text(sleep, R.id.deep_minute_tv) + " " + text(sleep, R.id.light_hour_tv)
                + " " + text(sleep, R.id.light_minute_tv) + " " + text(sleep, R.id.wake_hour_tv) + " " + text(sleep, R.id.wake_minute_tv));
        // Start and end span the whole record, awake time included.
        assertEquals("00:00 08:00", text(sleep, R.id.start_time_tv) + " " + text(sleep, R.id.end_time_tv));
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.GONE, sleep.findViewById(R.id.lack_sleep_ll).getVisibility());
        ListView list = sleep.findViewById(R.id.mListview);
        // Four rows: a week header, last night, a header for the older week, and the older night.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(sleep.getString(R.string.current_week),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.week_tv)).getText().toString());
        // day(10) is read as year-month-day; substring(5) leaves the month and day used in a
        // one-day range header.
        String[] md = BoundApp.day(10).substring(5).split("-");
        String head = ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.week_tv)).getText().toString();
        // Depending on where ten days ago falls, the header reads last_week or a range from that
        // day to itself, so either is accepted.
        assertTrue(head, head.equals(sleep.getString(R.string.last_week)) || head.equals(sleep.getString(R.string.mmdd_to_mmdd, md[0], md[1], md[0], md[1])));
        // Row 3 is the older night; its click starts the detail screen with that date.
        list.performItemClick(null, 3, 0);
        Intent detail = shadowOf(sleep).getNextStartedActivity();
        assertEquals(BoundApp.day(10), detail.getStringExtra("date"));

        SleepDetailActivity day = Robolectric.buildActivity(SleepDetailActivity.class, detail).setup().get();
        assertEquals(BoundApp.day(10), text(day, R.id.date_tv));
        // Deep 60 minutes plus light 240 minutes gives 5 h 0 min; this screen shows hours and
        // minutes without zero padding.
        assertEquals("5 0", text(day, R.id.total_hour_tv) + " " + text(day, R.id.total_minute_tv));
        assertEquals(View.VISIBLE, day.findViewById(R.id.lack_sleep_ll).getVisibility());

        sleep.findViewById(R.id.menu_iv).performClick();
        Intent rankingIntent = shadowOf(sleep).getNextStartedActivity();
        SleepRankingActivity ranking = Robolectric.buildActivity(SleepRankingActivity.class, rankingIntent).setup().get();
        RecyclerView chart = ranking.findViewById(R.id.chart);
        RadioGroup group = ranking.findViewById(R.id.radio_group);
        // In day mode the chart holds one item per recorded night, so 2.
        assertEquals(2, chart.getAdapter().getItemCount());
        String day1 = ((TextView) ranking.findViewById(R.id.item_view1).findViewById(R.id.value_tv)).getText().toString();
        // The first item shows last night's 7 h 30 min with the hour and minute labels.
        assertEquals("07" + ranking.getString(R.string.hour) + "30" + ranking.getString(R.string.minite), day1);
        group.check(R.id.week_rbn);
        // Switching the radio group changes the chart's item count: 20 for weeks, 12 for months.
        assertEquals(20, chart.getAdapter().getItemCount());
        group.check(R.id.month_rbn);
        assertEquals(12, chart.getAdapter().getItemCount());
        s.stop();
    }
}
