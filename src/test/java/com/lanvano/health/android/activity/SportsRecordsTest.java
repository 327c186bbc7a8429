/*
 * Checks the workout history screens against records held by the server and the local database.
 * The test registers an account, binds a bracelet by serial number, and adds four server records.
 * It then polls until the period chart fills and checks the totals and how the count changes for
 * each period. Next it opens a day's list, whose row buttons start either the Strava binding
 * screen or the track screen. Finally it saves three synced results and checks the per-day screen
 * and its calendar filter. The servers and bracelet from StandIns.start() are shared by every step
 * and stopped at the end.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.database.RunningRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.view.CalendarView;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SportsRecordsTest {

    /** A workout result as the server holds it after the socket upload. */
    private static void record(StandInServers.Account a, String sn, String start, String end, int steps, int meters) {
        // Every value is stored as a string except "code", which is an int. The steps and distance
        // given here are what the totals asserted later are built from.
        Map<String, Object> r = new HashMap<>();
        r.put("code", 9);
        r.put("sn", sn);
        r.put("startTime", start);
        r.put("endTime", end);
        r.put("type", "1");
        r.put("step", String.valueOf(steps));
        r.put("distance", String.valueOf(meters));
        r.put("calorie", "120000");
        r.put("sportMinit", "1800");
        a.records.add(r);
    }

    /**
     * Throws if the view is not a RecyclerView or has no adapter yet, so call it only after the
     * screen has been set up.
     */
    private static int count(android.app.Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void serverHistoryByPeriodTrackAndStravaRefused() throws Exception {
        StandIns s = StandIns.start();
        // getBraceletSN is asserted below to return the bound device's sn; the device added below
        // carries this same mac.
        Settings.bracelet().putString("key_latst_connected_mac", s.bracelet.mac);
        StandInServers.Account account = s.servers.register("runner@example.com", "secret1");
        // The records below are added to this account, so the in-app user id is set to its id for
        // the history to come back for this user.
        UserBean.getInstance().userid = String.valueOf(account.id);
        // the user's bracelet as the server bound it (BindDeviceActivity)
        DeviceBean band = new DeviceBean();
        band.sn = "20000001";
        band.androidMacAddress = s.bracelet.mac;
        UserBean.getInstance().deviceList.add(band);
        String sn = WristbandProtocol.getBraceletSN();
        assertEquals("20000001", sn);
        // The two same-day records add up to the totals checked later: steps 3000 + 1000 = 4000
        // and meters 2500 + 800 = 3300, shown as "3.30km".
        record(account, sn, BoundApp.day(0) + " 07:00:00", BoundApp.day(0) + " 07:30:00", 3000, 2500);
        record(account, sn, BoundApp.day(0) + " 18:00:00", BoundApp.day(0) + " 18:30:00", 1000, 800);
        record(account, sn, BoundApp.day(40) + " 07:00:00", BoundApp.day(40) + " 07:30:00", 2000, 1500);
        record(account, sn, BoundApp.day(400) + " 07:00:00", BoundApp.day(400) + " 07:30:00", 500, 400);

        SportsRecorderActivity recorder = Robolectric.buildActivity(SportsRecorderActivity.class).setup().get();
        // Polls for up to 300 × 100 ms, about 30 seconds, and idles the main looper each time so
        // posted callbacks from the network reply can fill the chart.
        for (int i = 0; i < 300 && count(recorder, R.id.chart) == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, count(recorder, R.id.chart));
        assertEquals("4000", ((TextView) recorder.findViewById(R.id.total_step_tv)).getText().toString());
        assertEquals("3.30km", ((TextView) recorder.findViewById(R.id.distance_tv)).getText().toString());
        RadioGroup periods = recorder.findViewById(R.id.moments_rg);
        // Week, month and year each expect their own chart size; the check runs right after each
        // switch with no idling, so the chart must refresh synchronously on check().
        int[] expected = {3, 3, 2};
        int[] buttons = {R.id.week_rbtn, R.id.month_rbtn, R.id.year_rbtn};
        for (int i = 0; i < 3; i++) {
            periods.check(buttons[i]);
            assertEquals(expected[i], count(recorder, R.id.chart));
        }
        periods.check(R.id.day_rbtn);
        // Selecting the day period posts work to the main looper, and it must run before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = recorder.findViewById(R.id.sports_recorder);
        // Only the two records started on day(0) appear in the day list.
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);

        // Strava not bound: the server marks each record 2 and the upload button opens the binding screen
        row.itemView.findViewById(R.id.sync_strava_tv).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call sees only the
        // track screen's intent.
        assertEquals(SyncStravaActivity.class.getName(), shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());

        row.itemView.findViewById(R.id.item_layout).performClick();
        Intent track = shadowOf(recorder).getNextStartedActivity();
        assertEquals(SportsTrackActivity.class.getName(), track.getComponent().getClassName());
        // Row 0 holds the 18:00 record (1000 steps), so the list puts the later workout of the day
        // first.
        assertEquals(1000, ((RunningRowItem) track.getParcelableExtra("RunningRowItem")).getStep());
        // Setting the track screen up with the row's intent checks that it starts with the
        // parcelled item without throwing.
        Robolectric.buildActivity(SportsTrackActivity.class, track).setup();

        // one day's workout results, as the bracelet sync stores them
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] starts = {BoundApp.day(0) + " 07:00", BoundApp.day(0) + " 18:00", BoundApp.day(1) + " 09:00"};
        for (String start : starts) {
            SportsResultItem item = new SportsResultItem();
            item.setSn(sn);
            item.setStartTime(f.parse(start).getTime());
            item.setMinit(1500);
            item.setCalorie(90000);
            item.setDistance(2000);
            item.setMode(1);
            item.save();
        }
        // Two of the three results start on day(0): 2 × 1500 = 3000 seconds shows as "00:50:00",
        // and 2 × 90000 = 180000 shows as "180".
        SportsRecorderActivity2 day = Robolectric.buildActivity(SportsRecorderActivity2.class, new Intent()).setup().get();
        assertEquals("00:50:00 180", ((TextView) day.findViewById(R.id.total_duration_tv)).getText() + " "
                + ((TextView) day.findViewById(R.id.total_calorie_tv)).getText());
        assertEquals(2, count(day, R.id.sports_recorder));
        day.findViewById(R.id.menu_iv).performClick();
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        // Picking day(1) leaves only the 09:00 result, whose distance of 2000 explains the leading
        // "2" checked below.
        calendar.onDateSelected(new SimpleDateFormat("yyyy-MM-dd").parse(BoundApp.day(1)));
        assertEquals(1, count(day, R.id.sports_recorder));
        assertTrue(((TextView) day.findViewById(R.id.total_distance_tv)).getText().toString().startsWith("2"));
        s.stop();
    }
}
