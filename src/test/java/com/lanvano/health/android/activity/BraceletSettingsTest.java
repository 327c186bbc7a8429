/*
 * Checks the device settings screen against the bracelet in both directions. After binding, the
 * Device tab's hour-mode row opens DeviceSettingsActivity. Tapping the target, handup, hour-mode
 * and gyzhi rows must change the bracelet's settings 0x01, 0x13, 0x08 and 0x15. The phone's stored
 * values are then removed or contradicted, and a new screen must show the bracelet's values. text,
 * open and alarm are also used by DisplayPagesTest and DoNotDisturbTest.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static com.lanvano.health.android.activity.BindDeviceTest.waitFor;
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

/** Settings written to the bracelet and read back, one method per screen family. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSettingsTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, takes the intent it started for cls and builds the activity from that intent,
     * so any extras the row added reach it.
     */
    static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        from.findViewById(row).performClick();
        Intent i = started(from, cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @Test
    public void deviceSettingsGoalGestureHourModeUnits() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        BindDeviceTest.deviceTab(main); // the Device tab's hour-mode row opens the screen that holds the switch
        DeviceSettingsActivity set = open(main, R.id.hour_mode_rl, DeviceSettingsActivity.class);
        // 10000 shows only once the screen has loaded its values; waiting keeps the taps below
        // from acting on an empty screen.
        assertTrue(waitFor(() -> "10000".equals(text(set, R.id.target_tv))));

        set.findViewById(R.id.target_rl).performClick();
        ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(11);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        set.findViewById(R.id.handup_rl).performClick();
        set.findViewById(R.id.hour_mode_rl).performClick();
        set.findViewById(R.id.gyzhi_rl).performClick();
        // The wait is on the gyzhi setting, whose row was tapped last; the other settings are then
        // compared directly.
        assertTrue(waitFor(() -> s.bracelet.setting(0x15) != null));
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E, 0, 0}, s.bracelet.setting(0x01));
        assertArrayEquals(new byte[]{1}, s.bracelet.setting(0x13));
        // Only bit 0 of setting 0x08 is checked; it must have gone from on to off.
        assertEquals(0, s.bracelet.setting(0x08)[0] & 1); // the bracelet had it on
        assertArrayEquals(new byte[]{1}, s.bracelet.setting(0x15));
        set.finish();

        // read back from the bracelet, not from what the phone kept
        Settings.bracelet().remove("key_target");
        // key_handup is set to 1 while the bracelet has it off, so an unchecked switch shows the
        // screen took the bracelet's value.
        Settings.bracelet().putInt("key_handup", 1);
        Settings.bracelet().remove("key_gy_zhi_switch");
        DeviceSettingsActivity again = open(main, R.id.gyzhi_rl, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> "12000".equals(text(again, R.id.target_tv))
                && !((CheckBox) again.findViewById(R.id.handup_switch)).isChecked()
                && again.getString(R.string.imperial).equals(text(again, R.id.gyzhi_name_tv))));
        assertEquals(again.getString(R.string.hour_mode_12), text(again, R.id.hour_mode_name_tv));
        s.stop();
    }

    /** [opened, hour, minute, repeat] of the bracelet's alarm at the given hour, or [opened] if none. */
    static java.util.List<Integer> alarm(StandIns s, int hour) {
        byte[] a = s.bracelet.setting(0x03);
        // Setting 0x03 is read as one leading byte followed by 5-byte records, and the hour is
        // matched at offset 2. For an 11-byte array the records start at k=1 and k=6, and k + 4 <
        // a.length stops before a partial record.
        for (int k = 1; k + 4 < a.length; k += 5) {
            if (a[k + 2] == hour) {
                return java.util.Arrays.asList((int) a[k + 1], (int) a[k + 2], (int) a[k + 3], (int) a[k + 4]);
            }
        }
        // A single -1 means no record has that hour.
        return java.util.Arrays.asList(-1);
    }
}
