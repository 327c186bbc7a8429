/*
 * Seeds one of today's workouts on the bracelet and starts the app bound under
 * HealthJobs.BoundApp. The same totals must then show on the sport tab and in SportActivity,
 * opened from the home tab's card. From there the run row leads into SportDetailActivity. fragment
 * and text look up views from any root, and assertTotals holds the totals both screens must agree
 * on.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.HomeFragment;
import com.lanvano.health.android.SportFragment;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = HealthJobs.BoundApp.class)
public class SportTest {

    @Test
    public void sportTabAndScreensShowTodaysWorkouts() throws Exception {
        StandIns s = StandIns.start();
        Calendar now = Calendar.getInstance();
        // The date comes from today's Calendar, whose MONTH is zero-based, hence the +1; the
        // totals asserted later must follow from these arguments.
        s.bracelet.addWorkout(1, new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), 0, 1, 0}, 3900, 150, 120, 250000, 3250, 4000);
        MainActivity main = HealthJobs.startBound(s);
        // Moves the main looper clock six seconds so work that the app delays after binding runs
        // before the tabs are read.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        // The sport tab: today's totals and one row per sport the server's config (device 0xA0) enables.
        main.findViewById(R.id.tab_step_rl).performClick();
        ShadowLooper.idleMainLooper();
        View tab = fragment(main, SportFragment.class);
        assertTotals(tab, main.getString(R.string.sport_count_v, 1));
        // One row per sport the server config enables, 9 in all.
        assertEquals(9, ((RecyclerView) tab.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // SportActivity from the home tab's workout card, then the run's details.
        main.findViewById(R.id.tab_home_rl).performClick();
        ShadowLooper.idleMainLooper();
        fragment(main, HomeFragment.class).findViewById(R.id.rl_sport).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SportActivity sport = Robolectric.buildActivity(SportActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // The decor view covers the whole window, so IDs are found whether they sit in the
        // activity layout or inside a fragment.
        View root = sport.getWindow().getDecorView();
        assertTotals(root, main.getString(R.string.sport_count_v, 1));
        RecyclerView list = root.findViewById(R.id.recyclerview);
        assertEquals(9, list.getAdapter().getItemCount());
        View run = null;
        // RecyclerView builds holders only for rows laid out on screen; each position is scrolled
        // to, measured and laid out at 720 by 1280 so findViewHolderForAdapterPosition is not
        // null.
        for (int i = 0; i < 9; i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Keeps the row named sport_run; if none matches, run stays null and the next assert
            // throws.
            if (text(row, R.id.tv_sport_name).equals(sport.getString(R.string.sport_run))) {
                run = row;
            }
        }
        assertEquals(sport.getString(R.string.distance_km_v, "3.25"), text(run, R.id.tv_sport_value));
        run.performClick();
        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class,
                shadowOf(sport).getNextStartedActivity()).setup().get();
        assertEquals("3.25", text(detail.getWindow().getDecorView(), R.id.tv_value));
        s.stop();
    }

    /**
     * Both screens show one day's totals, so the same calorie, hour and minute figures are
     * expected on each.
     */
    private static void assertTotals(View root, String count) {
        assertEquals(count, text(root, R.id.tv_sport_count));
        assertEquals("250", text(root, R.id.tv_calorie));
        assertEquals("1", text(root, R.id.tv_hour));
        assertEquals("5", text(root, R.id.tv_minute));
    }

    /**
     * Returns the view of the first fragment of the given type that the activity's fragment
     * manager holds, or null if there is none.
     */
    private static View fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
