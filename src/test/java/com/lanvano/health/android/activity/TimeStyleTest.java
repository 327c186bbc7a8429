/*
 * Checks choosing a watch face theme and reading it back from the bracelet. The test binds a
 * bracelet and opens device settings, which stores key_time_style. It then opens the theme grid
 * from the Device tab and picks the second of two server themes. It waits for the bracelet to
 * receive the matching setting. It then deletes the stored key and reopens the grid from settings,
 * so the checked theme must come from what the bracelet holds now. The key_bracelet_code value is
 * set before the grid opens because a signed-in bind keeps it.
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
public class TimeStyleTest {

    @Test
    public void timeStyleFromServerThemes() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // Opening settings reads the style from the bracelet into key_time_style, and the later
        // steps depend on that first read.
        assertTrue(waitFor(() -> Settings.bracelet().getObject("key_time_style") != null));
        Settings.bracelet().putString("key_bracelet_code", "0xA0"); // a signed-in bind keeps the model code
        BindDeviceTest.deviceTab(main);
        TimeStyleActivity t = open(main, R.id.time_rl, TimeStyleActivity.class); // the Device tab's row
        GridView grid = t.findViewById(R.id.gridview);
        // The grid fills after the server's theme list arrives, and exactly two themes are
        // expected.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2));
        assertFalse(((ThemeBean) grid.getItemAtPosition(0)).isChecked); // the bracelet shows all 7 items
        grid.performItemClick(null, 1, 1); // "Sport": time, battery, date, week
        // Waits until setting 0x0D stored on the bracelet starts with byte 0x1D, which is what
        // choosing theme 1 must write.
        assertTrue(waitFor(() -> s.bracelet.setting(0x0D)[0] == 0x1D));
        // The first theme screen is finished before the second is opened, so the later assertions
        // only see the new screen.
        t.finish();
        // With the stored style removed, the reopened screen cannot take the choice from this
        // setting.
        Settings.bracelet().remove("key_time_style");
        TimeStyleActivity again = open(set, R.id.time_rl, TimeStyleActivity.class);
        GridView g2 = again.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> g2.getAdapter() != null && g2.getCount() == 2
                && ((ThemeBean) g2.getItemAtPosition(1)).isChecked));
        assertFalse(((ThemeBean) g2.getItemAtPosition(0)).isChecked);
        s.stop();
    }
}
