/*
 * Drives the heart-rate, blood-oxygen, blood-pressure and body-temperature screens against
 * readings kept by the StandIns bracelet. Each screen is checked three times in a fixed order:
 * today's readings on opening, today's after a new reading is added and the check button is
 * pressed, and then a second day picked from the calendar dialog. The helper shown turns a screen
 * into one string, so each check is a single comparison. All four screens share the one StandIns
 * session started at the top, so readings added for one screen stay in the bracelet for the
 * others.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.lanvano.health.android.view.CalendarView;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VitalsTest {

    /** max and min, the rows listed and the chart's point count, e.g. "90 70 2 2". */
    private static String shown(Activity a, int maxId, int minId) {
        ListView list = a.findViewById(R.id.listview);
        View chart = a.findViewById(R.id.line_chart);
        return ((TextView) a.findViewById(maxId)).getText() + " " + ((TextView) a.findViewById(minId)).getText()
                + " " + list.getAdapter().getCount() + " " + (!(chart instanceof Chart) ? "-"
                : ((Chart<?>) chart).getData() == null ? 0 : ((Chart<?>) chart).getData().getXVals().size());
    }

    /**
     * The calendar is reached only through the dialog that the menu icon opens, so the click must
     * come first. onDateSelected is then called on the latest dialog's CalendarView directly
     * instead of tapping a cell. The day string must be in yyyy-MM-dd form, or parse throws.
     */
    private static void pickDay(Activity a, String day) throws Exception {
        a.findViewById(R.id.menu_iv).performClick();
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        calendar.onDateSelected(new SimpleDateFormat("yyyy-MM-dd").parse(day));
    }

    /**
     * The visibility assertion fails early if the screen hides its check button. The one second of
     * simulated main-looper time lets the measurement's queued work run before the caller reads
     * the screen.
     */
    private static void measure(Activity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.check_btn).getVisibility());
        a.findViewById(R.id.check_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dayListsChartsOtherDayAndMeasureNow() throws Exception {
        // Both days come back as yyyy-MM-dd strings: they are parsed with that pattern in pickDay
        // and compared with date_tv's text below.
        String today = BoundApp.day(0);
        String before = BoundApp.day(3);
        // today's heart rates are at minutes 0-2: the band library drops today's records later than now
        StandIns s = BoundApp.start(b -> {
            b.addHeartRate(today, 0, 70);
            b.addHeartRate(today, 1, 90);
            b.addHeartRate(before, 600, 60);
            b.addBloodOxygen(today, 480, 97);
            b.addBloodOxygen(today, 600, 95);
            b.addBloodOxygen(before, 600, 99);
            b.addBloodPressure(today, 480, 80, 120);
            b.addBloodPressure(today, 600, 70, 110);
            b.addBloodPressure(before, 600, 75, 115);
            b.addTemperature(today, 480, 365);
            b.addTemperature(today, 600, 372);
            b.addTemperature(before, 600, 368);
        });

        Activity heart = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        // Today's two heart rates, 70 and 90, give max 90, min 70, two list rows and two chart
        // points; the third minute's rate is added only later.
        assertEquals("90 70 2 2", shown(heart, R.id.faster_heartrate, R.id.lower_heartrate));
        // The reading is added to the bracelet before measure, so that the check-button request
        // finds it: rates 70, 90 and 80 keep 90/70 but list three rows.
        s.bracelet.addHeartRate(today, 2, 80);
        measure(heart);
        assertEquals("90 70 3 3", shown(heart, R.id.faster_heartrate, R.id.lower_heartrate));
        pickDay(heart, before);
        // The date label is checked together with the figures, so picking the day must move both
        // the label and the data to it.
        assertEquals(before + " 60 60 1 1", ((TextView) heart.findViewById(R.id.date_tv)).getText() + " "
                + shown(heart, R.id.faster_heartrate, R.id.lower_heartrate));

        Activity oxygen = Robolectric.buildActivity(BloodOxygenActivity.class).setup().get();
        assertEquals("97 95 2 2", shown(oxygen, R.id.faster_heartrate, R.id.lower_heartrate));
        s.bracelet.addBloodOxygen(today, 700, 93);
        measure(oxygen);
        assertEquals("97 93 3 3", shown(oxygen, R.id.faster_heartrate, R.id.lower_heartrate));
        pickDay(oxygen, before);
        assertEquals("99 99 1 1", shown(oxygen, R.id.faster_heartrate, R.id.lower_heartrate));

        Activity pressure = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // Max shows the highest of the larger pressure values (120 of 120 and 110) and min the
        // lowest of the smaller ones (70 of 80 and 70). After 90/140 is added, max becomes 140 and
        // min stays 70.
        assertEquals("120 70 2 -", shown(pressure, R.id.faster_heartrate, R.id.lower_heartrate));
        s.bracelet.addBloodPressure(today, 700, 90, 140);
        measure(pressure);
        assertEquals("140 70 3 -", shown(pressure, R.id.faster_heartrate, R.id.lower_heartrate));
        pickDay(pressure, before);
        assertEquals("115 75 1 -", shown(pressure, R.id.faster_heartrate, R.id.lower_heartrate));

        Activity temp = Robolectric.buildActivity(BodyTempActivity.class).setup().get();
        // Only this screen is read after the main looper is idled on opening, so its figures are
        // compared after posted work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Temperatures are kept in tenths of a degree and shown with one decimal: 372 and 365 read
        // as "37.2" and "36.5".
        assertEquals("37.2 36.5 2 2", shown(temp, R.id.faster_temp, R.id.lower_temp));
        s.bracelet.addTemperature(today, 700, 381);
        measure(temp);
        assertEquals("38.1 36.5 3 3", shown(temp, R.id.faster_temp, R.id.lower_temp));
        pickDay(temp, before);
        assertEquals("36.8 36.8 1 1", shown(temp, R.id.faster_temp, R.id.lower_temp));
        s.stop();
    }
}
