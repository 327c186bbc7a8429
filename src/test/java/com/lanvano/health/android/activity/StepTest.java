/*
 * Checks the step list, step detail and step ranking screens against data that a bracelet sync
 * stores. The test adds yesterday's and today's step records to the bracelet, binds it through
 * HealthJobs, and idles six seconds so the sync can finish. It then finds today's row in the
 * week-grouped list and opens its detail, then opens the ranking from the menu. On the ranking,
 * the expected averages depend on whether yesterday falls in the same week or month as today. This
 * is why the expected values are worked out at run time.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HealthJobs.BoundApp.class)
public class StepTest {

    @Test
    public void stepScreensShowTheSyncedDays() throws Exception {
        StandIns s = StandIns.start();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        String today = ymd.format(new Date());
        // 86400000 ms is 24 hours, so this is the calendar day before today in local time.
        String yesterday = ymd.format(new Date(System.currentTimeMillis() - 86400000L));
        s.bracelet.addSteps(yesterday, 600, 0, 30, 3000, 2000, 90000);
        s.bracelet.addSteps(today, 0, 0, 10, 400, 300, 15000);
        s.bracelet.addSteps(today, 1, 0, 20, 1000, 700, 40000);
        HealthJobs.startBound(s);
        // Advancing the looper clock by six seconds lets the sync started by the bind run to
        // completion.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        StepActivity steps = Robolectric.buildActivity(StepActivity.class).setup().get();
        ListView days = steps.findViewById(R.id.mListview);
        // The last day's hourly bars come from its two records; the list groups the days by week.
        assertTrue(days.getAdapter().getCount() >= 3);
        // Header rows have no date_tv, so only day rows are matched. The row whose steps start
        // with "1000" is taken as today's, and it stays -1 if no row matches.
        int todayRow = -1;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View row = days.getAdapter().getView(i, null, days);
            TextView step = row.findViewById(R.id.step_tv);
            if (row.findViewById(R.id.date_tv) != null && step.getText().toString().startsWith("1000")) {
                todayRow = i;
            }
        }
        shadowOf(days).performItemClick(todayRow);
        StepDetailActivity detail = Robolectric.buildActivity(StepDetailActivity.class,
                shadowOf(steps).getNextStartedActivity()).setup().get();
        assertEquals("1000", ((TextView) detail.findViewById(R.id.step_tv)).getText().toString());

        steps.findViewById(R.id.menu_iv).performClick();
        StepRankingActivity ranking = Robolectric.buildActivity(StepRankingActivity.class,
                shadowOf(steps).getNextStartedActivity()).setup().get();
        // By day, the ranking shows today's 1000 alone.
        assertEquals("1000", value(ranking));
        ranking.findViewById(R.id.week_rbn).performClick();
        // By week and month: the average day of the period (yesterday counts when in the same one).
        String weekStart = ymd.format(DateUtils.getCurWeekFirstDay().getTime());
        // yyyy-MM-dd strings sort the same way as dates, so comparing them tells whether yesterday
        // is on or after the week's first day. If so, the average doubles to 2000.
        assertEquals(yesterday.compareTo(weekStart) >= 0 ? "2000" : "1000", value(ranking));
        ranking.findViewById(R.id.month_rbn).performClick();
        // The first 8 characters are "yyyy-MM-", so this checks that yesterday is in the same
        // month as today; across a month boundary only today's 1000 counts.
        assertEquals(yesterday.startsWith(today.substring(0, 8)) ? "2000" : "1000", value(ranking));
        s.stop();
    }

    /**
     * Reads the value shown in the ranking's first item, which is the one every period assertion
     * checks.
     */
    private static String value(StepRankingActivity ranking) {
        View item = ranking.findViewById(R.id.item_view1);
        return ((TextView) item.findViewById(R.id.value_tv)).getText().toString();
    }
}
