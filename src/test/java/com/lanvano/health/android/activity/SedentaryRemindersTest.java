/*
 * Checks two bracelet reminders, sedentary and drink-water, which share LongsitActivity and differ
 * only by row, command and Settings key. These are held in parallel arrays indexed by t. For each
 * reminder the test waits until the app has read the setting from the bracelet, turns it on, picks
 * a new interval and compares the bytes the StandIns bracelet stored for that command. It then
 * removes the cached keys and reopens DeviceSettingsActivity so the app reads both settings back
 * from the bracelet, proving the written values round trip.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static com.lanvano.health.android.activity.BindDeviceTest.waitFor;
import static com.lanvano.health.android.activity.BraceletSettingsTest.alarm;
import static com.lanvano.health.android.activity.BraceletSettingsTest.open;
import static com.lanvano.health.android.activity.BraceletSettingsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.mode.DisplayMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.ThemeBean;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;
import com.weigan.loopview.LoopView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.litepal.crud.DataSupport;
import com.lanvano.health.android.database.ClockRowItem;

/** Settings written to the bracelet and read back (its own JVM: the bracelet library keeps process-wide state). */
@RunWith(RobolectricTestRunner.class)
public class SedentaryRemindersTest {

    @Test
    public void sedentaryAndDrinkWaterReminders() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // rows, cmds and keys must stay the same length and aligned by index.
        int[] rows = {R.id.longsit_rl, R.id.drink_water_rl};
        int[] cmds = {0x04, 0x1D};
        String[] keys = {"key_longsit", "key_drinkwater"};
        for (int t = 0; t < 2; t++) {
            String key = keys[t];
            // The screen should open on a value already read from the bracelet; waitFor's result
            // is asserted so a timeout fails the test.
            assertTrue(waitFor(() -> Settings.bracelet().getObject(key) != null));
            LongsitActivity a = open(set, rows[t], LongsitActivity.class);
            // Before any change the interval reads 60 minutes.
            assertEquals("60" + a.getString(R.string.minute), text(a, R.id.duration_time_tv));
            a.findViewById(R.id.longsit_rl).performClick();
            // Opens the interval picker dialog; the test sets its LoopView to position 5, which it
            // expects to give 30 minutes, both in byte 6 of the stored setting and in the
            // read-back label.
            a.findViewById(R.id.duration_time_rl).performClick();
            ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(5);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
            int cmd = cmds[t];
            // The write reaches the bracelet asynchronously, so byte 6 is polled before the whole
            // stored array is compared.
            assertTrue(waitFor(() -> s.bracelet.setting(cmd)[6] == 30));
            assertArrayEquals(new byte[]{1, 9, 0, 18, 0, 0x7F, 30, 0}, s.bracelet.setting(cmd));
            a.finish();
        }
        set.finish();
        // read back from the bracelet: both reopen on, every 30 minutes
        for (String key : keys) {
            // Without the cached keys, the waits below pass only after the app reads the settings
            // from the bracelet again.
            Settings.bracelet().remove(key);
        }
        DeviceSettingsActivity again = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        for (int t = 0; t < 2; t++) {
            String key = keys[t];
            assertTrue(waitFor(() -> Settings.bracelet().getObject(key) != null));
            LongsitActivity a = open(again, rows[t], LongsitActivity.class);
            // Read back from the bracelet, both reminders come back on at 30 minutes.
            assertTrue(((CheckBox) a.findViewById(R.id.longsit_switch)).isChecked());
            assertEquals("30" + a.getString(R.string.minute), text(a, R.id.duration_time_tv));
        }
        s.stop();
    }
}
