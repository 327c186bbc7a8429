/*
 * Checks that DeviceSettingsActivity takes the heart-rate alarm from the bracelet and that the
 * do-not-disturb screen writes and reads setting 0x05. The bracelet's 0x0A bytes are changed
 * before the screen opens, so the stored 150 and switch 1 can only come from the bracelet.
 * NotremindActivity opens at 22:00 to 07:00, is toggled and has its start set to 23:30.
 * key_notremind is then removed, and a new screen must show the same values read back.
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
public class DoNotDisturbTest {

    @Test
    public void doNotDisturbAndHeartRateAlarm() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        s.bracelet.setting(0x0A)[0] = 1; // the bracelet's own heart-rate alarm: on, above 150
        s.bracelet.setting(0x0A)[1] = (byte) 150;
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // Both keys are awaited together before the screen's values are used.
        assertTrue(waitFor(() -> Settings.bracelet().getInt("key_heartratealarm_value", 0) == 150
                && Settings.bracelet().getObject("key_notremind") != null));
        assertEquals(1, Settings.bracelet().getInt("key_heartratealarm_switch", 0));
        NotremindActivity a = open(set, R.id.notremind_rl, NotremindActivity.class);
        assertEquals("22:00", text(a, R.id.start_time_tv));
        assertEquals("07:00", text(a, R.id.end_time_tv));
        a.findViewById(R.id.notremind_rl).performClick();
        a.findViewById(R.id.start_time_rl).performClick();
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).setHour(23);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).setMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Waits on byte 1 only, then compares all five bytes.
        assertTrue(waitFor(() -> s.bracelet.setting(0x05)[1] == 23));
        assertArrayEquals(new byte[]{1, 23, 30, 7, 0}, s.bracelet.setting(0x05));
        a.finish();
        set.finish();
        // Removing the stored copy makes the second screen depend on reading 0x05 back from the
        // bracelet.
        Settings.bracelet().remove("key_notremind");
        DeviceSettingsActivity again = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_notremind") != null));
        NotremindActivity b = open(again, R.id.notremind_rl, NotremindActivity.class);
        // A checked switch and 23:30 on the new screen show the values came back from the
        // bracelet.
        assertTrue(((CheckBox) b.findViewById(R.id.notremind_switch)).isChecked());
        assertEquals("23:30", text(b, R.id.start_time_tv));
        s.stop();
    }
}
