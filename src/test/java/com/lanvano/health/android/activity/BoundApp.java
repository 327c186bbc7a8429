/*
 * Starts StandIns and passes its bracelet to the consumer, so the caller can fill the history
 * before the app connects. It then starts with the saved MAC and advances the main looper 3 s of
 * simulated time so the reconnect and sync can begin. day gives dates relative to today for those
 * histories.
 */
package com.lanvano.health.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        history.accept(s.bracelet);
        Bound.startSaved(s);
        // idleFor advances the simulated clock, running delayed main-thread work that a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return s;
    }

    /** yyyy-MM-dd of the day daysAgo before today. */
    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // day(0) is today and day(1) yesterday; Calendar rolls across month and year ends.
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
