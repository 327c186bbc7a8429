/*
 * Holds the helpers the bracelet tests share, plus one bind test. startAndBind marks the privacy
 * policy as agreed, starts to MainActivity and taps the Device tab's top row. It then hands the
 * BindDeviceActivity intent to bind, which taps the first scan result and waits for the activity
 * to finish. The test checks what the bind stored, the handshake commands the bracelet received
 * and the battery and status shown, then disconnects and checks that the next start reconnects by
 * itself. commands reads byte 3 of each received frame as its command.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.lanvano.health.android.DeviceFragment;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Find and bind the stand-in bracelet from the Device tab. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    /** Idles the main looper until cond holds (up to 30 s); background threads need real time. */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round idles 50 ms of looper time and sleeps 50 ms of real time; 600 rounds bound
        // the real wait at about 30 s plus the idling work. The loop stops at the first true
        // check.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that came true during the last round
        // still counts; callers assert on the result rather than failing here.
        return cond.getAsBoolean();
    }

    /** The next activity `from` started of class cls (skipping others), or null. */
    static Intent started(Activity from, Class<?> cls) {
        // Intents of other classes are consumed, not kept, so a later call cannot find them.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The Device tab's view after tapping the tab. */
    static View deviceTab(MainActivity main) {
        main.findViewById(R.id.tab_moments_rl).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if the click on tab_moments_rl did not add a DeviceFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) {
                return f.getView();
            }
        }
        return null;
    }

    static List<Integer> commands(StandIns s) {
        List<Integer> cmds = new ArrayList<>();
        for (byte[] f : s.bracelet.received) {
            // Byte 3 is masked to 0 to 255, so a command such as 0xA0 reads as 160 rather than -96
            // and matches the int literals callers compare with.
            cmds.add(f[3] & 0xFF);
        }
        return cmds;
    }

    /** Starts the app (privacy policy agreed earlier), binds the stand-in and returns MainActivity. */
    static MainActivity startAndBind(StandIns s) throws Exception {
        // Written before the start, so the app starts with the policy already agreed.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        MainActivity main = AppStartTest.startToMain();
        deviceTab(main).findViewById(R.id.ll_top).performClick();
        bind(started(main, BindDeviceActivity.class));
        return main;
    }

    /** Opens BindDeviceActivity with the intent, taps the stand-in in its scan list and waits for the bind. */
    static void bind(Intent intent) throws Exception {
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
        RecyclerView list = bind.findViewById(R.id.devicelist);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        // The RecyclerView creates no child views until measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("IFIT-A0", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        // The three waits follow the bind in order: the scan list fills, then band_iv shows with
        // the click_band title, then the activity finishes.
        assertTrue(waitFor(() -> bind.findViewById(R.id.band_iv).getVisibility() == View.VISIBLE));
        assertEquals(bind.getString(R.string.click_band), ((TextView) bind.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(waitFor(bind::isFinishing));
    }

    @Test
    public void bindsHandshakesAndReconnects() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = startAndBind(s);
        assertEquals(s.bracelet.mac, Settings.bracelet().getString("key_latst_connected_mac", ""));
        assertEquals("1.2.3.4", Settings.bracelet().getString("key_soft_version", ""));
        SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
        assertEquals(0xA0, info.getDeviceSeq());
        assertEquals("2.3", info.getProtocolVersion());
        // handshake: person info, time, language, step-goal read, battery; server switches for 0xA0
        assertTrue(waitFor(() -> commands(s).containsAll(java.util.Arrays.asList(0x60, 0x00, 0x02, 0x16, 0x01, 0x29))
                && main.findViewById(R.id.temp_hv).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.blood_p_hv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.blood_o_hv).getVisibility());
        assertEquals("80%", ((TextView) main.findViewById(R.id.battery_tv)).getText().toString());
        View tab = deviceTab(main);
        assertEquals(main.getString(R.string.connected), ((TextView) tab.findViewById(R.id.connect_status_tv)).getText().toString());
        assertTrue(((TextView) tab.findViewById(R.id.sync_time_tv)).getText().toString().endsWith(":80%"));
        assertEquals(main.getString(R.string.connected),
                ((TextView) main.findViewById(R.id.ble_connect_statusdes)).getText().toString());

        // next start: the saved bracelet is connected and bound again
        BraceletManager.getManager().disconnect();
        ShadowLooper.idleMainLooper();
        s.bracelet.received.clear();
        AppStartTest.startToMain();
        assertTrue(waitFor(() -> commands(s).contains(0x60) && BraceletManager.getManager().isConnected()));
        s.stop();
    }
}
