package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helper of the account jobs: a user registered on the stand-ins and logged in through LoginActivity. */
final class LoggedIn {
    static final String PHONE = "13800138000";
    static final String PWD = "secret1";

    static StandIns standIns;

    private LoggedIn() {
    }

    /** Starts the stand-ins, binds the commcenter service and MainService as App's start would, logs in. */
    static MainActivity start() throws Exception {
        standIns = StandIns.start();
        standIns.servers.register(PHONE, PWD);
        Application app = RuntimeEnvironment.getApplication();
        CommCenterService comm = Robolectric.setupService(CommCenterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommCenterService.class),
                comm.onBind(null));
        App.mHoinIOT.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                Robolectric.setupService(MainService.class);
            }

            @Override
            public void onInitializeFailure() {
            }
        });
        ShadowLooper.idleMainLooper();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account_et)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password_et)).setText(PWD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Waits for the app to start an activity of the type (skipping others it started) and creates it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Idles the main looper until the condition holds (at most 10 s), for work on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
