package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.TextView;

import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The account jobs' host: stand-ins up and the app's services created and bound as Android would. */
final class JobHost {

    static StandIns start() throws Exception {
        StandIns standIns = StandIns.start();
        boot();
        return standIns;
    }

    /** Creates the app's services as a (re)started process has them. */
    static void boot() {
        Application app = RuntimeEnvironment.getApplication();
        CommCenterService comm = Robolectric.setupService(CommCenterService.class);
        // App's bindService found no service in Robolectric; its connection now gets the binder.
        ServiceConnection connection = ReflectionHelpers.getField(App.mHoinIOT, "connection");
        connection.onServiceConnected(new ComponentName(app, CommCenterService.class), comm.onBind(null));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.setupService(MainService.class);
            }
        }
    }

    /** Waits up to 30 s for the condition, letting the main looper run meanwhile. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The text of the app's last toast (ToastUtils' own view). */
    static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.conn_state)).getText().toString();
    }
}
