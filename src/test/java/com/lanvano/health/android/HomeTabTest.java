/*
 * Checks that the home tab shows today's figures from a bracelet loaded with steps, heart rates,
 * one blood-oxygen reading and one workout, plus three alarms saved locally. Everything is added
 * before HealthJobs.startBound, and six seconds of main-looper time let the data load before the
 * fragment in content_frame is read.
 */
package com.lanvano.health.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.lanvano.health.android.activity.MainActivity;
import com.lanvano.health.android.activity.HealthJobs;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HealthJobs.BoundApp.class)
public class HomeTabTest {

    @Test
    public void homeShowsTodaysStepsWorkoutChartsAndAlarms() throws Exception {
        StandIns s = StandIns.start();
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        // Two step records for today; the home figures match the second one, so it is shown rather
        // than a sum: 6000 steps, 4500 shown as 4.5 and 250000 shown as 250.0, each divided by
        // 1000.
        s.bracelet.addSteps(today, 0, 0, 10, 500, 400, 20000);
        s.bracelet.addSteps(today, 1, 0, 50, 6000, 4500, 250000);
        // Two points, 70 and 80, give a dynamic reading beginning with 75, their mean, and two x
        // values on the heart chart; the single blood-oxygen point gives one.
        s.bracelet.addHeartRate(today, 0, 70);
        s.bracelet.addHeartRate(today, 1, 80);
        s.bracelet.addBloodOxygen(today, 0, 97);
        // The start time is today's year, one-based month, day and midnight; 150 and 120 appear as
        // the last workout's two heart figures and 95000 as 95.
        s.bracelet.addWorkout(1, new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), 0, 0, 0}, 1800, 150, 120, 95000, 3000, 4000);
        // Three alarms, each switched on with mask 0x7F, which sets all seven weekday bits; the
        // alarm text must start with the first, contain the second and end with an ellipsis.
        for (int[] hm : new int[][]{{7, 30}, {21, 5}, {9, 0}}) {
            ClockRowItem alarm = new ClockRowItem();
            alarm.setHour(hm[0]);
            alarm.setMinute(hm[1]);
            alarm.setRepeat(0x7F);
            alarm.setOpened(1);
            alarm.save();
        }
        MainActivity main = HealthJobs.startBound(s);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        View home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(text(home, R.id.step_tv).startsWith("6000"));
        // The target is 10000, so 6000 steps gives 6000 / 10000 = 60%.
        assertEquals("60%", text(home, R.id.step_progress_tv));
        assertEquals("10000", text(home, R.id.tv_target_value));
        assertEquals("4.5", text(home, R.id.tv_distance_value));
        assertEquals("250.0", text(home, R.id.tv_calorie_value));
        assertEquals(main.getString(R.string.connected), text(home, R.id.ble_connect_statusdes));
        assertEquals("150", text(home, R.id.lastSportMaxHeart));
        assertEquals("120", text(home, R.id.lastSportHeart));
        assertEquals("95", text(home, R.id.lastSportAllCalories)); // stored in thousandths of a kcal
        assertTrue(text(home, R.id.heartRateDynamic).startsWith("75"));
        assertEquals(2, ((LineChart) home.findViewById(R.id.line_heart_chart)).getData().getXVals().size());
        assertEquals(1, ((LineChart) home.findViewById(R.id.line_chart_bloodoxygen)).getData().getXVals().size());
        String alarms = text(home, R.id.alarm_infos);
        assertTrue(alarms, alarms.startsWith("07:30\n(") && alarms.contains("21:05") && alarms.endsWith("..."));
        s.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
