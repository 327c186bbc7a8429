/*
 * Prepares the app for the health-data job tests, with the StandIns bracelet bound to both the
 * phone and the account. startBound seeds the last-connected bracelet and privacy consent in
 * Settings, then creates MainService by hand and starts MainActivity. It waits until
 * BraceletManager reports the bond and UserBean holds a user id. It then binds the device through
 * NetWorkManager and waits for the device's serial number to appear. BoundApp lets commcenter's
 * bind succeed, and waitFor drives the main looper while polling.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.standin.StandIns;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the health-data job tests: the app started with the stand-in bracelet bound. */
public final class HealthJobs {
    private HealthJobs() {
    }

    /** The app, given commcenter's service when it binds it (Robolectric binds none by itself). */
    public static class BoundApp extends App {
        @Override
        public void onCreate() {
            // Registered before super.onCreate, so a bind made while App starts already gets this
            // binder.
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CommCenterService.class),
                    Robolectric.setupService(CommCenterService.class).onBind(null));
            super.onCreate();
        }
    }

    /** Idles the main looper until done holds, for at most 30 s of real time. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, while each round moves the looper's clock 100 ms ahead.
        // Delayed posts therefore come due far sooner than in real time. The 20 ms sleep leaves
        // other threads time to deliver.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" instead of polling forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app with the stand-in bracelet saved as the last one, so MainActivity connects
     * and binds it; the visitor account then binds it on the server as BindDeviceActivity does.
     */
    public static MainActivity startBound(final StandIns s) {
        // Consent is stored beforehand, so MainActivity does not stop to ask for the privacy
        // policy.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        Settings.bracelet().putString("key_latst_connected_mac", s.bracelet.mac);
        Settings.bracelet().putString("key_latst_connected_name", s.bracelet.name);
        // Robolectric runs no started service by itself: MainService (which logs in and fetches
        // the account) is created as Android would.
        Application app = RuntimeEnvironment.getApplication();
        // Idles first so services started during startup are queued before the loop drains them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains every started service but creates only MainService; the others are just removed
        // from the queue.
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                // startCommand(0, 1) passes flags 0 and start id 1.
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
        }
        MainActivity main = AppStartTest.startToMain();
        // The user id is needed as the account the bracelet is bound to, so both conditions must
        // hold before binding.
        waitFor(() -> BraceletManager.getManager().isBonded() && !TextUtils.isEmpty(UserBean.getInstance().userid));
        final boolean[] bound = {false};
        // onSuccess refreshes the user details before setting bound. onFail leaves bound false, so
        // a failed bind ends in the waitFor timeout.
        NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, s.bracelet.mac, s.bracelet.name, "0xA0",
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        App.getAPP().getUserDetailInfo();
                        bound[0] = true;
                    }

                    @Override
                    public void onFail(ServerError e) {
                    }
                });
        // bound alone is not enough: UserBean must also hold a serial number for this mac.
        waitFor(() -> bound[0] && !TextUtils.isEmpty(UserBean.getInstance().getBandDeviceSN(s.bracelet.mac)));
        return main;
    }
}
