package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static com.lanvano.health.android.activity.BindDeviceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: settings written to the bracelet and read back, one method per screen family. */
@RunWith(RobolectricTestRunner.class)
public class BraceletSettingsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        from.findViewById(row).performClick();
        Intent i = started(from, cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @Test
    public void deviceSettingsGoalGestureHourModeUnits() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> "10000".equals(text(set, R.id.target_tv))));

        set.findViewById(R.id.target_rl).performClick();
        ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(11);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        set.findViewById(R.id.handup_rl).performClick();
        set.findViewById(R.id.hour_mode_rl).performClick();
        set.findViewById(R.id.gyzhi_rl).performClick();
        assertTrue(waitFor(() -> s.bracelet.setting(0x15) != null));
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E, 0, 0}, s.bracelet.setting(0x01));
        assertArrayEquals(new byte[]{1}, s.bracelet.setting(0x13));
        assertEquals(0, s.bracelet.setting(0x08)[0] & 1); // the bracelet had it on
        assertArrayEquals(new byte[]{1}, s.bracelet.setting(0x15));
        set.finish();

        // read back from the bracelet, not from what the phone kept
        Settings.bracelet().remove("key_target");
        Settings.bracelet().putInt("key_handup", 1);
        Settings.bracelet().remove("key_gy_zhi_switch");
        DeviceSettingsActivity again = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> "12000".equals(text(again, R.id.target_tv))
                && !((CheckBox) again.findViewById(R.id.handup_switch)).isChecked()
                && again.getString(R.string.imperial).equals(text(again, R.id.gyzhi_name_tv))));
        assertEquals(again.getString(R.string.hour_mode_12), text(again, R.id.hour_mode_name_tv));
        s.stop();
    }

    @Test
    public void allDayMonitoringReadBack() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        String[] keys = {"key_alldayheartrate_switch", "key_alldaybp_switch", "key_alldaybo_switch", "key_alldaytemp_switch"};
        for (int type = 0; type < 4; type++) {
            AlldayHeartActivity a = Robolectric.buildActivity(AlldayHeartActivity.class,
                    new Intent().putExtra("AllDayDetectType", type)).setup().get();
            assertFalse(((CheckBox) a.findViewById(R.id.heart_switch)).isChecked());
            a.findViewById(R.id.heart_rl).performClick();
            a.finish();
        }
        set.finish();
        for (String key : keys) {
            Settings.bracelet().remove(key);
        }
        open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> {
            for (String key : keys) {
                if (Settings.bracelet().getInt(key, 0) != 1) {
                    return false;
                }
            }
            return true;
        }));
        AlldayHeartActivity bp = Robolectric.buildActivity(AlldayHeartActivity.class,
                new Intent().putExtra("AllDayDetectType", 1)).setup().get();
        assertTrue(((CheckBox) bp.findViewById(R.id.heart_switch)).isChecked());
        s.stop();
    }

    @Test
    public void sedentaryAndDrinkWaterReminders() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        int[] rows = {R.id.longsit_rl, R.id.drink_water_rl};
        int[] cmds = {0x04, 0x1D};
        String[] keys = {"key_longsit", "key_drinkwater"};
        for (int t = 0; t < 2; t++) {
            String key = keys[t];
            assertTrue(waitFor(() -> Settings.bracelet().getObject(key) != null));
            LongsitActivity a = open(set, rows[t], LongsitActivity.class);
            assertEquals("60" + a.getString(R.string.minute), text(a, R.id.duration_time_tv));
            a.findViewById(R.id.longsit_rl).performClick();
            a.findViewById(R.id.duration_time_rl).performClick();
            ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(5);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
            int cmd = cmds[t];
            assertTrue(waitFor(() -> s.bracelet.setting(cmd)[6] == 30));
            assertArrayEquals(new byte[]{1, 9, 0, 18, 0, 0x7F, 30, 0}, s.bracelet.setting(cmd));
            a.finish();
        }
        set.finish();
        // read back from the bracelet: both reopen on, every 30 minutes
        for (String key : keys) {
            Settings.bracelet().remove(key);
        }
        DeviceSettingsActivity again = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        for (int t = 0; t < 2; t++) {
            String key = keys[t];
            assertTrue(waitFor(() -> Settings.bracelet().getObject(key) != null));
            LongsitActivity a = open(again, rows[t], LongsitActivity.class);
            assertTrue(((CheckBox) a.findViewById(R.id.longsit_switch)).isChecked());
            assertEquals("30" + a.getString(R.string.minute), text(a, R.id.duration_time_tv));
        }
        s.stop();
    }
}
