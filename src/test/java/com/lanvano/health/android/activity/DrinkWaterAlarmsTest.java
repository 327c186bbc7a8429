/*
 * Drives the drink-water alarms end to end. Switching them on and saving them in DinkWaterActivity
 * writes settings to the StandIns bracelet. The local rows and the on/off setting are then wiped,
 * and opening DeviceSettingsActivity has to read them back from the bracelet. A fresh
 * DinkWaterActivity then shows the same choices. The write half must finish before the wipe,
 * because the second screen renders only what the read-back refilled.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static com.lanvano.health.android.activity.BindDeviceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Drink-water alarms. Kept out of BraceletSettingsTest: as an eighth test there, later tests in that JVM
 * end in StackOverflowError (each write's completion runs the next write inside the stand-in's reply).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkWaterAlarmsTest {

    @Test
    public void drinkWaterAlarmsWrittenAndReadBack() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = Bound.start(s);
        // Clears earlier starts so that the next started activity is the one the drink-water row
        // opens, not one queued during startup.
        shadowOf(main).clearNextStartedActivities();
        BindDeviceTest.deviceTab(main).findViewById(R.id.drink_water_rl).performClick();
        // the row opens the drink-water alarms alone
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The click must start nothing besides the drink-water screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        DinkWaterActivity d = Robolectric.buildActivity(DinkWaterActivity.class, opened).setup().get();
        d.findViewById(R.id.drink_water_switch).performClick();
        // The switch alone is written at once. The wait holds until the first byte of setting 0x14
        // on the bracelet turns 1.
        assertTrue(waitFor(() -> s.bracelet.setting(0x14)[0] == 1));
        d.findViewById(R.id.wake_up_cbx).performClick();
        d.findViewById(R.id.mon_cbx).performClick();
        d.findViewById(R.id.sun_cbx).performClick();
        // Mon and Sun are ticked first. Opening the wake-up time shows a dialog whose TimePicker
        // is set to 06:45 and confirmed with that dialog's ok button.
        d.findViewById(R.id.wake_up_time).performClick();
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).setHour(6);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).setMinute(45);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        d.findViewById(R.id.ok_btn).performClick();
        // Only ok_btn writes the list, and 41 bytes is one count byte plus eight five-byte
        // records. In the expected prefix, the first record is opened at 6:45 and the second is
        // not opened at 9:00. Both carry the same repeat byte 0x41, so the ticked days apply to
        // every alarm.
        assertTrue(waitFor(() -> s.bracelet.setting(0x03).length == 41));
        // eight drink alarms: [type, opened, hour, minute, repeat], only the first opened
        assertArrayEquals(new byte[]{8, 1, 1, 6, 45, 0x41, 1, 0, 9, 0, 0x41}, Arrays.copyOf(s.bracelet.setting(0x03), 11));

        // read back from the bracelet
        DataSupport.deleteAll(ClockRowItem.class);
        // Both the rows and the switch value are removed, so the asserts below can only pass if
        // DeviceSettingsActivity refilled them from the bracelet.
        Settings.bracelet().remove("key_dink_water_alarm");
        main.findViewById(R.id.battery_hv).performClick();
        Intent settings = started(main, DeviceSettingsActivity.class);
        Robolectric.buildActivity(DeviceSettingsActivity.class, settings).setup();
        // All eight rows and the switch value 1 must be back before the screen is reopened.
        assertTrue(waitFor(() -> DataSupport.findAll(ClockRowItem.class).size() == 8
                && Settings.bracelet().getInt("key_dink_water_alarm", 0) == 1));
        BindDeviceTest.deviceTab(main).findViewById(R.id.drink_water_rl).performClick();
        // A new instance renders only the refilled state. before_working_cbx and tue_cbx were
        // never clicked, so they show that unchosen items come back unchecked.
        DinkWaterActivity again = Robolectric.buildActivity(DinkWaterActivity.class,
                started(main, DinkWaterActivity.class)).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.drink_water_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.wake_up_cbx)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.before_working_cbx)).isChecked());
        assertEquals("06:45", ((TextView) again.findViewById(R.id.wake_up_time)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.sun_cbx)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.tue_cbx)).isChecked());
        s.stop();
    }

}
