package com.lanvano.health.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.standin.StandInBracelet;
import com.lanvofen.standin.StandIns;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Consumer;

/** Test helper: the app started with the stand-in bracelet bound before, so it reconnects and syncs. */
final class BoundApp {

    static StandIns start(Consumer<StandInBracelet> history) throws Exception {
        StandIns s = StandIns.start();
        // a phone's adapter has an address; the bind frame carries it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:01");
        history.accept(s.bracelet);
        Settings.bracelet().putString("key_latst_connected_mac", s.bracelet.mac);
        AppStartTest.startToMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return s;
    }

    /** yyyy-MM-dd of the day daysAgo before today. */
    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
