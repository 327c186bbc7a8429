/*
 * Checks the whole sync path for one day of history, from the bracelet into the local tables and
 * on to the server. The test loads yesterday with steps, sleep, vital signs and a workout, binds
 * the app, and pulls to refresh for the workouts. It then counts rows per table and the upload
 * queue in ProtocolModelItem. Pausing and resuming main sends the queue over the socket. The test
 * waits until the queue is empty and then checks what the visitor account received. The counts
 * must be read before the pause, or the upload may already have drained the queue.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.HealthJobs.startBound;
import static com.lanvano.health.android.activity.HealthJobs.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvano.health.android.SportFragment;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HealthJobs.BoundApp.class)
public class SyncTest {

    /** A sync puts its history into the tables, and the upload takes it to the server. */
    @Test
    public void syncPutsHistoryIntoTablesAndUploadsIt() throws Exception {
        StandIns s = StandIns.start();
        // All history is placed on yesterday (now minus 24 hours), so it counts as past days to
        // sync.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        s.bracelet.addSteps(day, 480, 0, 10, 500, 400, 20);
        s.bracelet.addSteps(day, 540, 0, 20, 800, 640, 30);
        s.bracelet.addSleep(day, 60, 2);
        s.bracelet.addSleep(day, 120, 1);
        s.bracelet.addSleep(day, 180, 3);
        s.bracelet.addHeartRate(day, 600, 72);
        s.bracelet.addBloodPressure(day, 600, 80, 120);
        s.bracelet.addBloodOxygen(day, 600, 97);
        s.bracelet.addTemperature(day, 600, 365);
        s.bracelet.addWorkout(1, new int[]{2024, 3, 5, 8, 0, 0}, 1800, 150, 120, 200, 3000, 4000);
        MainActivity main = startBound(s);
        // Advances the looper clock so the syncs started by opening and binding can finish.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        // Opening the app synced twice (on resume and on bind); pull-to-refresh asks for the workouts again.
        main.findViewById(R.id.tab_step_rl).performClick();
        ShadowLooper.idleMainLooper();
        // Only a SportFragment is refreshed; fragments of other types are passed over.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SportFragment) {
                ((SportFragment) f).onRefresh();
            }
        }
        // A further four seconds lets the workout request sent by the refresh be answered and
        // stored.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertEquals(2, DataSupport.findAll(SportsRowItem.class).size());
        List<StepRowItem> days = DataSupport.findAll(StepRowItem.class);
        // The two step records for the day end up as a single day row.
        assertEquals(1, days.size());
        assertEquals(800, days.get(0).getStep());
        // The three sleep segments of the same day are stored as one row.
        assertEquals(1, DataSupport.findAll(SleepRowItem.class).size());
        assertEquals(72, DataSupport.findAll(HeartrateRowItem.class).get(0).getHeartrate());
        assertEquals(120, DataSupport.findAll(BloodPRowItem.class).get(0).getHigh());
        assertEquals(97, DataSupport.findAll(BloodORowItem.class).get(0).getValue());
        assertEquals(1, DataSupport.findAll(BodyTemperatureRowItem.class).size());
        assertEquals(1, DataSupport.findAll(SportsOverDataItem.class).size());
        // Queued: two step records, the night, heart rate, blood pressure and blood oxygen.
        assertEquals(6, DataSupport.findAll(ProtocolModelItem.class).size());

        // Back in the app, the queue goes up over the socket and is emptied when the server answers.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The pause and resume pair is what starts the upload; resuming alone on an already
        // resumed activity would not go through onPause.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The queue is emptied only when the server answers, so an empty table means the upload
        // was acknowledged.
        waitFor(() -> DataSupport.findAll(ProtocolModelItem.class).isEmpty());
        // With no sign-in, the uploads land on the visitor account keyed by the application's
        // device id.
        StandInServers.Account account = s.servers.account("visitor:UID:" + ContextUtil.getDeviceId(RuntimeEnvironment.getApplication()));
        assertEquals(6, account.records.size());
        // Indices 2 and 5 rely on account.records keeping the order in which the queue was
        // uploaded.
        assertEquals(3, account.records.get(2).get("code"));
        assertEquals(97, account.records.get(5).get("bloodOxygen"));
        s.stop();
    }
}
