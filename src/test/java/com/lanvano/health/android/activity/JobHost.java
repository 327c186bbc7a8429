/*
 * Helpers for the account job tests. start brings up StandIns and has StandIns boot the app's
 * services. await polls a condition while the main looper runs. lastToast reads the text of the
 * latest toast.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The account jobs' host: stand-ins up and the app's services created and bound as Android would. */
final class JobHost {

    static StandIns start() throws Exception {
        StandIns standIns = StandIns.start();
        StandIns.bootServices();
        return standIns;
    }

    /** Waits up to 30 s for the condition, letting the main looper run meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs only what is due now, without moving the looper's clock ahead as
            // HealthJobs.waitFor does.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The text of the app's last toast (ToastUtils' own view). */
    static String lastToast() {
        // Null when no toast has been shown. Otherwise the text is read from conn_state inside the
        // toast's own view, not from a plain toast message.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.conn_state)).getText().toString();
    }
}
