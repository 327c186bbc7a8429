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

    @Test
    public void alarmsAddEditSwitchDeleteWithinCount() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // its reads (alarms among them) answered before a person gets to the alarms
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_time_style") != null));
        set.findViewById(R.id.clock_tv).performClick();
        ActivityController<ClockActivity> ctrl = Robolectric.buildActivity(ClockActivity.class,
                started(set, ClockActivity.class)).setup();
        ClockActivity clocks = ctrl.get();
        ListView list = clocks.findViewById(R.id.mListview);
        assertEquals(0, list.getCount());
        for (int n = 1; n <= 8; n++) { // add up to the bracelet's count of 8
            ClockEditActivity add = open(clocks, R.id.menu_btn, ClockEditActivity.class);
            ((TimePicker) add.findViewById(R.id.timePicker)).setHour(n);
            ((TimePicker) add.findViewById(R.id.timePicker)).setMinute(30);
            add.findViewById(R.id.week1).performClick();
            add.findViewById(R.id.dialog_ok_btn).performClick();
            int len = 1 + 5 * n;
            assertTrue(waitFor(() -> s.bracelet.setting(0x03).length == len));
            ctrl.pause().resume();
        }
        assertArrayEquals(new byte[]{8, 0, 1, 1, 30, 1}, java.util.Arrays.copyOf(s.bracelet.setting(0x03), 6));
        clocks.findViewById(R.id.menu_btn).performClick();
        assertEquals(clocks.getString(R.string.max_alram_count, "8"),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.conn_state)).getText().toString());
        assertEquals(null, started(clocks, ClockEditActivity.class));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // edit the first: 09:15 on Mondays and Sundays; switch it off; delete the last
        list.getChildAt(0).performClick();
        ClockEditActivity edit = Robolectric.buildActivity(ClockEditActivity.class,
                started(clocks, ClockEditActivity.class)).setup().get();
        assertEquals(1, (int) ((TimePicker) edit.findViewById(R.id.timePicker)).getHour());
        ((TimePicker) edit.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setMinute(15);
        edit.findViewById(R.id.week7).performClick();
        edit.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(waitFor(() -> java.util.Arrays.asList(1, 9, 15, 0x41).equals(alarm(s, 9))));
        ctrl.pause().resume();
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.clock_switch).performClick();
        assertTrue(waitFor(() -> alarm(s, 9).get(0) == 0));
        list.getChildAt(7).performClick();
        ClockEditActivity del = Robolectric.buildActivity(ClockEditActivity.class,
                started(clocks, ClockEditActivity.class)).setup().get();
        del.findViewById(R.id.delete_btn).performClick();
        assertTrue(waitFor(() -> s.bracelet.setting(0x03)[0] == 7));
        set.finish();

        // read back from the bracelet
        DataSupport.deleteAll(ClockRowItem.class);
        open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> DataSupport.findAll(ClockRowItem.class).size() == 7));
        ctrl.pause().resume();
        assertEquals(7, list.getCount());
        s.stop();
    }

    @Test
    public void doNotDisturbAndHeartRateAlarm() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        s.bracelet.setting(0x0A)[0] = 1; // the bracelet's own heart-rate alarm: on, above 150
        s.bracelet.setting(0x0A)[1] = (byte) 150;
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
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
        assertTrue(waitFor(() -> s.bracelet.setting(0x05)[1] == 23));
        assertArrayEquals(new byte[]{1, 23, 30, 7, 0}, s.bracelet.setting(0x05));
        a.finish();
        set.finish();
        Settings.bracelet().remove("key_notremind");
        DeviceSettingsActivity again = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_notremind") != null));
        NotremindActivity b = open(again, R.id.notremind_rl, NotremindActivity.class);
        assertTrue(((CheckBox) b.findViewById(R.id.notremind_switch)).isChecked());
        assertEquals("23:30", text(b, R.id.start_time_tv));
        s.stop();
    }

    @Test
    public void displayPagesAndOrder() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_display") != null));
        DisplaySortActivity d = open(set, R.id.display_rl, DisplaySortActivity.class);
        ListView list = d.findViewById(R.id.sport_listview);
        assertEquals(15, list.getCount()); // every page but the battery
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(d.getString(R.string.heartrate), ((TextView) list.getChildAt(5).findViewById(R.id.sport_name_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.sport_switch_cb).performClick();
        list.getChildAt(5).findViewById(R.id.sport_switch_cb).performClick();
        // drag heart rate above steps
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(5), 5, 5);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, list.getChildAt(0).getTop() + 1, 0));
        d.findViewById(R.id.menu_btn).performClick();
        assertTrue(waitFor(() -> s.bracelet.setting(0x0C).length == 5));
        assertArrayEquals(new byte[]{-1, -1, 2, 7, 1}, s.bracelet.setting(0x0C));
        set.finish();
        // the screen reads the bracelet's pages itself when none are kept
        Settings.bracelet().remove("key_display");
        DisplaySortActivity again = Robolectric.buildActivity(DisplaySortActivity.class).setup().get();
        ListView l2 = again.findViewById(R.id.sport_listview);
        assertTrue(waitFor(() -> l2.getCount() == 15));
        List<DisplayMode> shown = new ArrayList<>();
        for (int i = 0; i < l2.getCount(); i++) {
            DisplayItem item = (DisplayItem) l2.getAdapter().getItem(i);
            if (item.isDisplay()) {
                shown.add(item.getDisplayMode());
            }
        }
        assertEquals(Arrays.asList(DisplayMode.HEARTRATE, DisplayMode.STEP), shown);
        s.stop();
    }

    @Test
    public void timeStyleFromServerThemes() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_time_style") != null));
        Settings.bracelet().putString("key_bracelet_code", "0xA0"); // a signed-in bind keeps the model code
        TimeStyleActivity t = open(set, R.id.time_rl, TimeStyleActivity.class);
        GridView grid = t.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2));
        assertFalse(((ThemeBean) grid.getItemAtPosition(0)).isChecked); // the bracelet shows all 7 items
        grid.performItemClick(null, 1, 1); // "Sport": time, battery, date, week
        assertTrue(waitFor(() -> s.bracelet.setting(0x0D)[0] == 0x1D));
        t.finish();
        Settings.bracelet().remove("key_time_style");
        TimeStyleActivity again = open(set, R.id.time_rl, TimeStyleActivity.class);
        GridView g2 = again.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> g2.getAdapter() != null && g2.getCount() == 2
                && ((ThemeBean) g2.getItemAtPosition(1)).isChecked));
        assertFalse(((ThemeBean) g2.getItemAtPosition(0)).isChecked);
        s.stop();
    }

    /** [opened, hour, minute, repeat] of the bracelet's alarm at the given hour, or [opened] if none. */
    private static java.util.List<Integer> alarm(StandIns s, int hour) {
        byte[] a = s.bracelet.setting(0x03);
        for (int k = 1; k + 4 < a.length; k += 5) {
            if (a[k + 2] == hour) {
                return java.util.Arrays.asList((int) a[k + 1], (int) a[k + 2], (int) a[k + 3], (int) a[k + 4]);
            }
        }
        return java.util.Arrays.asList(-1);
    }
}
