/*
 * Checks MainActivity after a plain start through AppStartTest.startToMain. Each bottom tab must
 * show its fragment. The first start must ask for privacy consent with request code 110, and
 * agreeing must store key_privacy_policy. The Me tab's rows must open their screens. shown idles
 * the looper first, so a tab click's transaction has been committed before the visible fragment is
 * looked up.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lanvano.health.android.DeviceFragment;
import com.lanvano.health.android.HomeFragment;
import com.lanvano.health.android.MineFragment;
import com.lanvano.health.android.SportFragment;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Relies on the other tabs' fragments being hidden rather than removed; if two were visible,
     * the first in the manager's list would be returned. Returns null when none is added and
     * visible.
     */
    private static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchTheShownFragment() {
        MainActivity main = AppStartTest.startToMain();
        main.findViewById(R.id.tab_mine_rl).performClick();
        assertTrue(shown(main) instanceof MineFragment);
        main.findViewById(R.id.tab_step_rl).performClick();
        assertTrue(shown(main) instanceof SportFragment);
        main.findViewById(R.id.tab_moments_rl).performClick();
        // tab_moments_rl is the tab that shows DeviceFragment.
        assertTrue(shown(main) instanceof DeviceFragment);
        main.findViewById(R.id.tab_home_rl).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void firstStartAsksPrivacyConsentAndAgreeingStoresIt() {
        MainActivity main = AppStartTest.startToMain();
        // Consent is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(110, asked.requestCode);

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, asked.intent).setup().get();
        privacy.findViewById(R.id.agree_btn).performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        // The consent lands under key_privacy_policy in the bracelet Settings, the same key
        // HealthJobs.startBound presets.
        assertTrue(Settings.bracelet().getBoolean("key_privacy_policy", false));
    }

    @Test
    public void meTabRowsOpenTheirScreens() {
        MainActivity main = AppStartTest.startToMain();
        // Pops the privacy request so the started-activity queue read in the loop begins with each
        // row's own screen.
        shadowOf(main).getNextStartedActivityForResult();
        main.findViewById(R.id.tab_mine_rl).performClick();
        ShadowLooper.idleMainLooper();
        int[] rows = {R.id.my_device_rl, R.id.feedback_rl, R.id.settings_rl, R.id.sync_third_rl};
        Class<?>[] screens = {AccountActivity.class, FeedBackActivity.class, SettingsActivity.class, SyncThirdListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each click must start its paired screen next, and building that screen checks it can
            // be created from the intent.
            shown(main).getView().findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }
}
