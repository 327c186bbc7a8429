/*
 * Saves a bracelet in the settings as if it had been bound and connected earlier, then starts the
 * app so that it reconnects on its own. start also saves the name and model code and waits until
 * BraceletManager reports the bracelet bonded; startSaved only saves the MAC and starts. waitFor
 * fails the test on timeout instead of returning false.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;


import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.standin.StandIns;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper for the bracelet jobs: the app starts with the stand-in bracelet saved, reconnects and binds it. */
public final class Bound {

    public static MainActivity start(StandIns s) {
        Settings.bracelet().putString("key_latst_connected_name", s.bracelet.name);
        // the model code a bind through BindDeviceActivity stores from the server's catalogue
        Settings.bracelet().putString("key_bracelet_code", "0xA0");
        MainActivity main = startSaved(s);
        waitFor(() -> BraceletManager.getManager().isBonded());
        return main;
    }

    /** Saves the stand-in as the bracelet the app last connected and starts the app to MainActivity. */
    static MainActivity startSaved(StandIns s) {
        Settings.bracelet().putString("key_latst_connected_mac", s.bracelet.mac);
        return AppStartTest.startToMain();
    }

    /** Idles the main looper (at least once) until cond holds (up to 30 s of real time). */
    public static void waitFor(BooleanSupplier cond) {
        // The deadline is checked before each round, so the condition is evaluated only after at
        // least one idle, even if it is already true.
        long end = System.currentTimeMillis() + 30000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // The sleep gives background threads real time; an interrupt is rethrown unchecked
                // because waitFor declares no exceptions.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (!cond.getAsBoolean());
    }
}
