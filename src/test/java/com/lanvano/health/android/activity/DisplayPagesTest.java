/*
 * After binding, waits for key_display, then opens DisplaySortActivity from
 * DeviceSettingsActivity. It toggles rows 0 and 5, drags heart rate to the top and saves, after
 * which the bracelet's setting 0x0C must hold five exact bytes. With key_display removed, a newly
 * built sort screen must load the pages from the bracelet and list only heart rate then steps as
 * shown. It uses open, text and waitFor from BraceletSettingsTest and BindDeviceTest.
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
public class DisplayPagesTest {

    @Test
    public void displayPagesAndOrder() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // The sort screen is opened only after DeviceSettingsActivity has stored key_display.
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_display") != null));
        DisplaySortActivity d = open(set, R.id.display_rl, DisplaySortActivity.class);
        ListView list = d.findViewById(R.id.sport_listview);
        assertEquals(15, list.getCount()); // every page but the battery
        list.measure(0, 0);
        // A 2000-pixel height lays out every row as a child, so getChildAt(5) and the drop target
        // exist.
        list.layout(0, 0, 480, 2000);
        assertEquals(d.getString(R.string.heartrate), ((TextView) list.getChildAt(5).findViewById(R.id.sport_name_tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.sport_switch_cb).performClick();
        list.getChildAt(5).findViewById(R.id.sport_switch_cb).performClick();
        // drag heart rate above steps
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(5), 5, 5);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, list.getChildAt(0).getTop() + 1, 0));
        d.findViewById(R.id.menu_btn).performClick();
        // The save is awaited by the setting's length, then its exact bytes are compared.
        assertTrue(waitFor(() -> s.bracelet.setting(0x0C).length == 5));
        assertArrayEquals(new byte[]{-1, -1, 2, 7, 1}, s.bracelet.setting(0x0C));
        set.finish();
        // the screen reads the bracelet's pages itself when none are kept
        Settings.bracelet().remove("key_display");
        // Built without an intent, so the screen has only the bracelet to read its pages from.
        DisplaySortActivity again = Robolectric.buildActivity(DisplaySortActivity.class).setup().get();
        ListView l2 = again.findViewById(R.id.sport_listview);
        assertTrue(waitFor(() -> l2.getCount() == 15));
        List<DisplayMode> shown = new ArrayList<>();
        // Items are collected in list order, so the assertion checks both which pages are shown
        // and their order.
        for (int i = 0; i < l2.getCount(); i++) {
            DisplayItem item = (DisplayItem) l2.getAdapter().getItem(i);
            if (item.isDisplay()) {
                shown.add(item.getDisplayMode());
            }
        }
        assertEquals(Arrays.asList(DisplayMode.HEARTRATE, DisplayMode.STEP), shown);
        s.stop();
    }
}
