/*
 * Tests the alarm screens against the bracelet's alarm setting. The test binds a bracelet and
 * opens device settings, adds alarms up to the cap of eight, then edits one, switches it off and
 * deletes one. Finally it empties the local table and checks the list is rebuilt from the
 * bracelet. Each screen is built from the intent the previous screen started, and ClockActivity is
 * paused and resumed to refresh its list. Setting 0x03 is checked as a count byte followed by five
 * bytes per alarm, and waitFor polls until each write arrives.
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
public class AlarmsTest {

    @Test
    public void alarmsAddEditSwitchDeleteWithinCount() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // its reads (alarms among them) answered before a person gets to the alarms
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_time_style") != null));
        set.findViewById(R.id.clock_tv).performClick();
        // Built from the intent the settings screen started; ctrl is kept so the test can drive
        // this screen's lifecycle later.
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
            // One count byte plus five bytes per alarm: after the third add the setting is 1 + 5 *
            // 3 = 16 bytes long.
            int len = 1 + 5 * n;
            assertTrue(waitFor(() -> s.bracelet.setting(0x03).length == len));
            // Cycling the lifecycle refreshes the clock screen between adds.
            ctrl.pause().resume();
        }
        // The count byte is 8, and the first record ends with hour 1, minute 30 and day mask 1,
        // the bit set by week1.
        assertArrayEquals(new byte[]{8, 0, 1, 1, 30, 1}, java.util.Arrays.copyOf(s.bracelet.setting(0x03), 6));
        // A ninth add is refused: a toast names the cap of 8 and no edit screen is started.
        clocks.findViewById(R.id.menu_btn).performClick();
        assertEquals(clocks.getString(R.string.max_alram_count, "8"),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.conn_state)).getText().toString());
        assertEquals(null, started(clocks, ClockEditActivity.class));
        // Measuring and laying out gives the ListView child rows, so they can be clicked by
        // position.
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
        // The edited alarm reads back as on at 09:15 with mask 0x41: week1 is bit 0 and week7 bit
        // 6, so 1 + 64 = 65.
        assertTrue(waitFor(() -> java.util.Arrays.asList(1, 9, 15, 0x41).equals(alarm(s, 9))));
        ctrl.pause().resume();
        // Lays the rows out again after the refresh, before the switch in the first row is
        // clicked.
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.clock_switch).performClick();
        assertTrue(waitFor(() -> alarm(s, 9).get(0) == 0));
        // Row 7 is the eighth and last alarm; deleting it brings the count byte down to 7.
        list.getChildAt(7).performClick();
        ClockEditActivity del = Robolectric.buildActivity(ClockEditActivity.class,
                started(clocks, ClockEditActivity.class)).setup().get();
        del.findViewById(R.id.delete_btn).performClick();
        assertTrue(waitFor(() -> s.bracelet.setting(0x03)[0] == 7));
        set.finish();

        // read back from the bracelet
        DataSupport.deleteAll(ClockRowItem.class);
        // With the local table emptied, reopening device settings reads the alarms again, and the
        // table refills with the seven still on the bracelet.
        open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> DataSupport.findAll(ClockRowItem.class).size() == 7));
        ctrl.pause().resume();
        // After a resume the list shows the seven alarms that were read back.
        assertEquals(7, list.getCount());
        s.stop();
    }
}
