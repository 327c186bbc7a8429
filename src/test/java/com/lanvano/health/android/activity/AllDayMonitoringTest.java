/*
 * Turns on all four all-day monitoring switches, building one AlldayHeartActivity per detect type.
 * It then removes the stored values and checks they come back from the bracelet. Device settings
 * is finished after the toggles; reopening it triggers the read, and waitFor polls until every key
 * is 1. A new screen for type 1 must then show its switch checked, so the checkbox follows the
 * stored value.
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
public class AllDayMonitoringTest {

    @Test
    public void allDayMonitoringReadBack() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        DeviceSettingsActivity set = open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        // One stored key per detect type, 0 to 3 in this order; the read-back waits on all of
        // them.
        String[] keys = {"key_alldayheartrate_switch", "key_alldaybp_switch", "key_alldaybo_switch", "key_alldaytemp_switch"};
        for (int type = 0; type < 4; type++) {
            AlldayHeartActivity a = Robolectric.buildActivity(AlldayHeartActivity.class,
                    new Intent().putExtra("AllDayDetectType", type)).setup().get();
            // Each switch must start unchecked; clicking the row then turns it on.
            assertFalse(((CheckBox) a.findViewById(R.id.heart_switch)).isChecked());
            a.findViewById(R.id.heart_rl).performClick();
            a.finish();
        }
        set.finish();
        for (String key : keys) {
            // With the keys removed, a later value of 1 can only come from reading the bracelet,
            // not from what the clicks stored.
            Settings.bracelet().remove(key);
        }
        open(main, R.id.battery_hv, DeviceSettingsActivity.class);
        assertTrue(waitFor(() -> {
            for (String key : keys) {
                // getInt falls back to 0, so a key not yet written counts as off and keeps the
                // wait going.
                if (Settings.bracelet().getInt(key, 0) != 1) {
                    return false;
                }
            }
            return true;
        }));
        AlldayHeartActivity bp = Robolectric.buildActivity(AlldayHeartActivity.class,
                new Intent().putExtra("AllDayDetectType", 1)).setup().get();
        // Type 1 uses keys[1], which was read back as 1, so its switch must appear checked.
        assertTrue(((CheckBox) bp.findViewById(R.id.heart_switch)).isChecked());
        s.stop();
    }
}
