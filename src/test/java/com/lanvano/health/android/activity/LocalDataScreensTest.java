/*
 * Saves readings into the local tables and opens the screen for each to check what it shows. The
 * tables cover heart rate, blood oxygen, blood pressure, temperature, steps, sleep and a workout.
 * open builds the activity with an explicit intent and idles the main looper, so loading posted
 * during setup finishes before views are read. text reads a TextView, and rows counts the
 * listview's adapter. Rows are stamped with today's date so the screens' current-day view picks
 * them up.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The screens that show the readings stored on the phone, each opened on rows saved through its table. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataScreensTest {

    /**
     * Every dated row uses this value, so it must match the day the screens load.
     */
    private final String today = DateUtils.getSystemDataATime();

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work posted during setup, so lists and labels are filled before they are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Used for screens that need no extras.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount();
    }

    @Test
    public void heartRateShowsTodaysReadingsWithMaxAndMin() {
        // Each pair is {timestamps, heartrate}. Of 72, 95 and 61, the labels must show the maximum
        // 95 and the minimum 61.
        for (int[] r : new int[][]{{480, 72}, {540, 95}, {600, 61}}) {
            HeartrateRowItem item = new HeartrateRowItem();
            item.setDate(today);
            item.setTimestamps(r[0]);
            item.setHeartrate(r[1]);
            item.save();
        }
        HeartRateActivity screen = open(HeartRateActivity.class);
        assertEquals(3, rows(screen));
        // faster_heartrate holds the highest reading and lower_heartrate the lowest.
        assertEquals("95", text(screen, R.id.faster_heartrate));
        assertEquals("61", text(screen, R.id.lower_heartrate));
    }

    @Test
    public void bloodOxygenShowsTodaysReadingsWithMaxAndMin() {
        for (int[] r : new int[][]{{480, 97}, {540, 94}}) {
            BloodORowItem item = new BloodORowItem();
            item.setDate(today);
            item.setTimestamps(r[0]);
            item.setValue(r[1]);
            item.save();
        }
        BloodOxygenActivity screen = open(BloodOxygenActivity.class);
        assertEquals(2, rows(screen));
        // The blood-oxygen screen reuses the heart-rate label ids: 97 is its maximum and 94 its
        // minimum.
        assertEquals("97", text(screen, R.id.faster_heartrate));
        assertEquals("94", text(screen, R.id.lower_heartrate));
    }

    @Test
    public void bloodPressureShowsTodaysReadings() {
        BloodPRowItem item = new BloodPRowItem();
        item.setDate(today);
        item.setTimestamps(480);
        item.setHigh(128);
        item.setLow(82);
        item.save();
        BloodPressureActivity screen = open(BloodPressureActivity.class);
        assertEquals(1, rows(screen));
        // With a single reading, the same ids show its high 128 and low 82.
        assertEquals("128", text(screen, R.id.faster_heartrate));
        assertEquals("82", text(screen, R.id.lower_heartrate));
    }

    @Test
    public void temperatureShowsTodaysReadingsOfThisUser() {
        // Rows take the logged-in user's id, or "0" when none is set, so they belong to the user
        // the screen shows.
        String userid = TextUtils.isEmpty(UserBean.getInstance().userid) ? "0" : UserBean.getInstance().userid;
        for (float t : new float[]{36.4f, 37.2f}) {
            BodyTemperatureRowItem item = new BodyTemperatureRowItem();
            item.setDate(today);
            // Unlike the other tables here, this timestamp is the current time in milliseconds.
            item.setTimestamps(System.currentTimeMillis());
            item.setTemperature(t);
            item.setSn("0");
            item.setUserid(userid);
            item.save();
        }
        BodyTempActivity screen = open(BodyTempActivity.class);
        assertEquals(2, rows(screen));
        // 37.2 is the highest and 36.4 the lowest, both shown with one decimal.
        assertEquals("37.2", text(screen, R.id.faster_temp));
        assertEquals("36.4", text(screen, R.id.lower_temp));
    }

    @Test
    public void stepsShowTheLastDayAndTheDailyList() {
        // A detail row and a daily total are both saved with 8421 steps, and step_tv must show
        // that count.
        SportsRowItem sports = new SportsRowItem();
        sports.setDate(today);
        sports.setTimestamps(600);
        sports.setStep(8421);
        sports.setCalorie(2500);
        sports.setDistance(5230);
        sports.save();
        StepRowItem day = new StepRowItem();
        day.setDate(today);
        day.setStep(8421);
        day.save();
        StepActivity screen = open(StepActivity.class);
        assertEquals("8421", text(screen, R.id.step_tv));
    }

    @Test
    public void sleepShowsLastNightsTotals() {
        SleepRowItem sleep = new SleepRowItem();
        sleep.setDate(today);
        sleep.setDeepSleep(150);
        sleep.setLightSleep(300);
        sleep.setWakeSleep(20);
        sleep.save();
        SleepActivity screen = open(SleepActivity.class);
        // 150 deep plus 300 light is 450 minutes, which shows as 07 h 30. The 20 wake minutes are
        // not in the total, since 470 minutes would show as 07 h 50. Deep sleep of 150 minutes
        // shows as hour 02.
        assertEquals("07", text(screen, R.id.total_hour_tv));
        assertEquals("30", text(screen, R.id.total_minute_tv));
        assertEquals("02", text(screen, R.id.deep_hour_tv));
    }

    @Test
    public void sportDetailShowsTheSavedWorkout() {
        SportsOverDataItem run = new SportsOverDataItem();
        run.setSportType(1);
        // Seconds, not milliseconds.
        run.setTimestamps(System.currentTimeMillis() / 1000);
        run.setTotalDistance((short) 2350);
        run.setCalories(180000);
        run.setSportTime((short) 1500);
        run.save();
        // The screen finds the workout by the id extra, which save() assigned.
        SportDetailActivity screen = open(SportDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SportDetailActivity.class).putExtra("id", run.getId()));
        // A total distance of 2350 is shown as 2.35, divided by 1000.
        assertEquals("2.35", text(screen, R.id.tv_value));
    }
}
