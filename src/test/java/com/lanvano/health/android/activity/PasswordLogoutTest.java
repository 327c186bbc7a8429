/*
 * Takes one account through a password change and a logout on the real screens. JobHost.start
 * provides StandIns whose servers hold the account, and the app is started, the privacy policy
 * accepted and a login made. Each later screen is opened with next, which reads the application's
 * queue of started intents. Every step therefore has to consume exactly the intent its click
 * produced, in order, or later steps read the wrong screen. After the change the old password must
 * fail and the new one succeed. Logout must finish every collected activity, clear auto_login and
 * end the server sessions.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static com.lanvano.health.android.activity.JobHost.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanvano.health.android.MineFragment;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Change the password from Settings, then log out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLogoutTest {

    @Test
    public void changePasswordThenLogOut() throws Exception {
        StandIns standIns = JobHost.start();
        StandInServers servers = standIns.servers;
        StandInServers.Account account = servers.register("13800138000", "secret1");
        account.profile.put("birthday", "1990-05-03");
        MainActivity first = AppStartTest.startToMain();
        // On first start the app asks for the privacy agreement with startActivityForResult;
        // clicking agree_btn lets it continue, and the await holds until MainService.getLoginState
        // turns true.
        Intent privacy = shadowOf(first).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get().findViewById(R.id.agree_btn).performClick();
        await(() -> MainService.getLoginState());
        MainActivity main = login("secret1", null);

        main.findViewById(R.id.tab_mine_rl).performClick();
        // Runs the fragment transaction started by the tab click, so the fragment list below
        // already holds MineFragment.
        ShadowLooper.idleMainLooper();
        Fragment mine = null;
        // Keeps the last MineFragment found; if there is none, mine stays null and the settings
        // click throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? f : mine;
        }
        mine.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.update_pwd_rl).performClick();
        UpdatePwdActivity update = open(settings, UpdatePwdActivity.class);
        ((EditText) update.findViewById(R.id.et_ysmm)).setText("secret1");
        ((EditText) update.findViewById(R.id.et_xmm)).setText("secret2");
        update.findViewById(R.id.submit_btn).performClick();
        // Success is only visible as a toast, so waiting for it orders the check before the
        // LoginActivity intent is taken from the queue.
        await(() -> (update.getString(R.string.update_pwd_succ)).equals(lastToast()));
        // The app sends the user back to login after the change; consuming that intent here keeps
        // the queue aligned for the later next calls.
        next(LoginActivity.class);
        assertEquals("secret2", account.password);
        // The old password is now refused with the server's "wrong password" toast, and login
        // returns null without opening MainActivity.
        login("secret1", "wrong password");
        login("secret2", null);

        // Before logout the server must hold at least one session for the account, so the later
        // empty check proves the logout ended it.
        assertFalse(servers.sessions(account).isEmpty());
        settings.findViewById(R.id.exit_btn).performClick();
        // The logout confirmation is shown without its title area.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_layout).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        next(LoginActivity.class);
        // Every activity the app collected, not only the visible one, must be finishing; the class
        // name is the failure message.
        for (Activity a : ActivityCollectorUtils.getActivityList()) {
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
        // The default is true, so this passes only if logout wrote false.
        assertFalse(SPUtils.getBooleanValue(settings, "auto_login", true));
        // The server drops the session asynchronously after logout, so this is awaited rather than
        // asserted.
        await(() -> servers.sessions(account).isEmpty());
        standIns.stop();
    }

    /** Logs in on a fresh login screen; with an expected error, waits for its toast instead. */
    private static MainActivity login(String pwd, String error) throws Exception {
        // A fresh LoginActivity per call, so fields and toasts from an earlier attempt carry
        // nothing over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_et)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_et)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        if (error != null) {
            await(() -> error.equals(lastToast()));
            return null;
        }
        // Finishing means the login was accepted; the MainActivity it started is then taken from
        // the application queue.
        await(login::isFinishing);
        return open(login, MainActivity.class);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // next asserts the class of the queued intent, and setup runs the screen through its
        // lifecycle so its views can be clicked.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** The next started screen of this class; MainActivity's system-settings requests are passed over. */
    private static Intent next(Class<?> screen) {
        Intent next;
        do {
            // Intents without a component are skipped; if the queue runs out, next is null and
            // getComponent throws NullPointerException before the assert can compare names.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
