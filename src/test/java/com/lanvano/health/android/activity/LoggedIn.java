/*
 * Brings the app to a logged-in MainActivity for the account job tests and helps them follow
 * screens. start registers PHONE and PWD on the StandIns servers and answers binds to
 * CommCenterService with its binder. It creates MainService once App.mHoinIOT reports
 * initialization. It then types the credentials into LoginActivity, waits for it to finish and
 * builds the MainActivity it started. next and started poll the activities a screen started.
 * pictures puts real PNG files behind MediaStore rows, and toast reads the latest toast. The
 * StandIns stay in a static field for the tests to stop.
 */
package com.lanvano.health.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Test helper of the account jobs: a user registered on the stand-ins and logged in through LoginActivity. */
final class LoggedIn {
    static final String PHONE = "13800138000";
    static final String PWD = "secret1";

    /**
     * Set by each start, replacing the last one, and stopped by the test that started it.
     */
    static StandIns standIns;

    private LoggedIn() {
    }

    /** Starts the stand-ins, binds the commcenter service and MainService as App's start would, logs in. */
    static MainActivity start() throws Exception {
        return start(false);
    }

    /** With bracelet, the stand-in bracelet is the one the app last connected (as a bind leaves it). */
    static MainActivity start(boolean bracelet) throws Exception {
        standIns = StandIns.start();
        if (bracelet) {
            Settings.bracelet().putString("key_latst_connected_mac", standIns.bracelet.mac);
        }
        // The account must exist on the servers before LoginActivity submits it.
        standIns.servers.register(PHONE, PWD);
        Application app = RuntimeEnvironment.getApplication();
        CommCenterService comm = Robolectric.setupService(CommCenterService.class);
        // Robolectric answers no bindService by itself; mapping the component to this binder lets
        // the app's bind reach CommCenterService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommCenterService.class),
                comm.onBind(null));
        // MainService is created only from the success callback, so it starts after
        // initialization; on failure it is never created.
        App.mHoinIOT.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                Robolectric.setupService(MainService.class);
            }

            @Override
            public void onInitializeFailure() {
            }
        });
        // Lets initialization callbacks posted to the main looper run before the login screen is
        // built.
        ShadowLooper.idleMainLooper();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.account_et)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password_et)).setText(PWD);
        login.findViewById(R.id.login_btn).performClick();
        // LoginActivity finishing marks a completed login; its MainActivity start is then found by
        // next.
        JobHost.await(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Waits for the app to start an activity of the type (skipping others it started) and creates it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Intents without a component never match.
        Intent intent = started(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits (the main looper's clock running) for the app to start an activity the intent of which matches. */
    static Intent started(Activity from, Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        JobHost.await(() -> {
            // Moves the looper clock one second per round, so starts posted with a delay come due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Pops started intents until one matches. Unmatched ones are discarded and a later
            // call cannot see them. Once found[0] is set, the loop stops.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Makes the phone's gallery (MediaStore) hold one picture file per name; returns their paths. */
    static ArrayList<String> pictures(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The DATA column gives the file path MediaStore assigned to the new row. The file is
            // written there afterwards so the path holds a real image.
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                paths.add(c.getString(0));
            }
            File file = new File(paths.get(paths.size() - 1));
            // The parent directory may not exist yet.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // A 1600 by 1200 ARGB bitmap written as PNG at quality 100.
                Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return paths;
    }

    /** The text of the app's latest toast (ToastUtils shows it in its own view). */
    static String toast() {
        // Idles first so a toast posted to the main looper has been shown.
        ShadowLooper.idleMainLooper();
        return JobHost.lastToast();
    }
}
