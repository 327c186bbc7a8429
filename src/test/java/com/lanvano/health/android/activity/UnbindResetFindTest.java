/*
 * Checks three device-settings actions on a bound bracelet: find, factory reset and unbind. Each
 * action opens a confirm dialog, which the helper checks for its message before pressing OK. The
 * bracelet's received frames are cleared first, so only commands sent by these actions are looked
 * at. After unbinding, the test checks that the connection is down, the stored mac is cleared, and
 * the Device tab shows the unbound state with no unbind row.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BindDeviceTest.commands;
import static com.lanvano.health.android.activity.BindDeviceTest.deviceTab;
import static com.lanvano.health.android.activity.BindDeviceTest.started;
import static com.lanvano.health.android.activity.BindDeviceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Find the band, factory reset and unbind from the device settings; the Device tab then shows no band. */
@RunWith(RobolectricTestRunner.class)
public class UnbindResetFindTest {

    /**
     * Fails if the dialog's message differs from the expected string, so pressing OK in the wrong
     * dialog is caught.
     */
    private static void confirm(int messageRes, Dialog dialog) {
        assertEquals(dialog.getContext().getString(messageRes),
                ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
    }

    @Test
    public void findResetAndUnbind() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = BindDeviceTest.startAndBind(s);
        main.findViewById(R.id.battery_hv).performClick();
        DeviceSettingsActivity settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                started(main, DeviceSettingsActivity.class)).setup().get();
        // Clearing the frames logged during binding lets contains and indexOf below see only
        // commands sent from here on.
        s.bracelet.received.clear();

        settings.findViewById(R.id.find_band_tv).performClick();
        confirm(R.string.band_vibrate_10s, ShadowDialog.getLatestDialog());
        settings.findViewById(R.id.factory_rl).performClick();
        confirm(R.string.reset_factory_tips, ShadowDialog.getLatestDialog());
        // The find and reset commands are sent asynchronously after the dialogs, so the test polls
        // for both.
        assertTrue(waitFor(() -> commands(s).contains(0x80) && commands(s).contains(0x09)));
        // The received frame is taken at the position of the first 0x09 command, which relies on
        // commands(s) listing one entry per received frame in the same order.
        assertEquals(0, s.bracelet.received.get(commands(s).indexOf(0x09))[6]);

        settings.findViewById(R.id.unbind_rl).performClick();
        confirm(R.string.unbind_band_tips, ShadowDialog.getLatestDialog());
        // Unbinding must both send 0x62 and drop the connection before the screen state is
        // checked.
        assertTrue(waitFor(() -> commands(s).contains(0x62) && !BraceletManager.getManager().isConnected()));
        assertTrue(settings.isFinishing());
        // Unbinding stores an empty string as the last connected mac.
        assertEquals("", Settings.bracelet().getString("key_latst_connected_mac", ""));
        View tab = deviceTab(main);
        assertEquals(main.getString(R.string.disbinded), ((TextView) tab.findViewById(R.id.connect_status_tv)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.unbind_rl).getVisibility());
        assertFalse(BraceletManager.getManager().isConnected());
        s.stop();
    }
}
