/*
 * Drives the bracelet library end to end: a bracelet holding one heart-rate record is made
 * visible, the scanner reports it, the manager connects, the command sender binds and then syncs,
 * and each stage is checked. One Listener serves as scan callback, EventBus subscriber and target
 * of the manager's named callbacks, and it collects what arrives in its own fields. The steps
 * depend on each other: getCmdSender is only used after connect, and syncing follows binding.
 * Idling the main looper between stages lets queued callbacks run before the assertions.
 */
package com.android.lanvofen.blecorelib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.lanvofen.standin.StandInBracelet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BraceletManagerTest {

    /**
     * The scan callback completes found, every EventBus post lands in events, and the two methods
     * named to addCallback append to history in arrival order.
     */
    public static class Listener implements OnScannerDeviceListener {
        final CompletableFuture<ExtendedBluetoothDevice> found = new CompletableFuture<>();
        final List<Object> events = new ArrayList<>();
        final List<Object> history = new ArrayList<>();

        @Override
        public void onScanResult(ExtendedBluetoothDevice device) {
            // complete only takes the first value, so found keeps the first device reported and
            // ignores any later results.
            found.complete(device);
        }

        @Override
        public void onScanFailure(String errorMsg) {
            // Failing the future makes the blocking get in the test throw at once instead of
            // waiting out its timeout.
            found.completeExceptionally(new AssertionError(errorMsg));
        }

        @Override
        public void onScannerStatus(ScannerStatus status) {
        }

        /**
         * The parameter type is Object, so this receives every event posted on the default bus
         * while registered, not only bind results.
         */
        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }

        /**
         * Heart-rate entries are flattened into history ahead of the sync status, so the test
         * finds the Heartrate at index 0 and FINISH at index 1.
         */
        public void onHeartrateReceived(List<Heartrate> list) {
            history.addAll(list);
        }

        public void onSyncStatusReceived(SyncStatusMode mode) {
            history.add(mode);
        }
    }

    @Test
    public void scansConnectsBindsAndSyncsTheBracelet() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInBracelet band = new StandInBracelet("B-01", "C0:11:22:33:44:55");
        // A single record with heart rate 71; the sync assertions read this value and its date
        // back.
        band.addHeartRate("2024-03-05", 600, 71);
        band.appear();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // init must run before getManager, and both named callbacks are registered before scanning
        // so that no sync data goes unseen.
        BraceletManager.init(RuntimeEnvironment.getApplication());
        BraceletManager manager = BraceletManager.getManager();
        manager.addCallback("onHeartrateReceived", listener);
        manager.addCallback("onSyncStatusReceived", listener);

        Scanner.getInstance().startScan(null, listener);
        // Waits at most five seconds and throws on a timeout or on a reported scan failure.
        ExtendedBluetoothDevice found = listener.found.get(5, TimeUnit.SECONDS);
        assertEquals("B-01", found.device.getName());
        manager.connect(found.device);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected());
        assertNotNull(manager.getCmdSender());

        manager.getCmdSender().initCommands();
        manager.getCmdSender().bindDevice(true, "258", "02:00:00:00:00:01", LanguageMode.EN, "");
        // Advances the looper two seconds so that delayed work posted during binding runs,
        // including the reply that sets bonded state, version and battery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(manager.isBonded());
        EvenMessage.BLEConnect.BindSucc bind = null;
        // Keeps the last BindSucc posted; if none arrived, bind stays null and the next line
        // throws a NullPointerException rather than an assertion failure.
        for (Object e : listener.events) {
            if (e instanceof EvenMessage.BLEConnect.BindSucc) {
                bind = (EvenMessage.BLEConnect.BindSucc) e;
            }
        }
        assertEquals(ResultMode.SUCCESS, bind.result);
        assertEquals("1.2.3.4", bind.softVersion);
        assertEquals(80, manager.getBattery());

        manager.getCmdSender().syncData(SyncDataMode.ALL);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two entries: the one heart-rate record followed by the FINISH status.
        assertEquals(2, listener.history.size());
        Heartrate heartrate = (Heartrate) listener.history.get(0);
        assertEquals("2024-03-05", heartrate.getDate());
        assertEquals(71, heartrate.getHeartrate());
        assertEquals(SyncStatusMode.FINISH, listener.history.get(1));
    }
}
