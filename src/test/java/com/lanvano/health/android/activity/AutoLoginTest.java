/*
 * Writes the login a previous run would have saved, then starts the app as a fresh process and
 * checks that it logs in without showing LoginActivity. The account exists only on the StandIns
 * servers. The preferences seeded before the start must match what the login path reads, from the
 * encrypted account to the Gson-serialised LoginInfo. MainService's login state gates the
 * remaining checks: one server session, no LoginActivity among the started intents, and the
 * profile name and phone shown on the Mine tab.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvano.health.android.MineFragment;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The next start (a new process) logs in again by itself with the account the last login kept. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void nextStartLogsInByItself() throws Exception {
        StandIns standIns = StandIns.start();
        StandInServers.Account account = standIns.servers.register(LoggedIn.PHONE, LoggedIn.PWD);
        account.profile.put("nickName", "Ann");
        // With email removed, the Mine tab must still fill in the nickname and phone from a
        // profile that has no email.
        account.profile.remove("email"); // a phone account's profile may carry no email
        // What the last run's login left in the settings, as LoginActivity, CommCenterService and App write it.
        Application app = RuntimeEnvironment.getApplication();
        // The account is stored encrypted with DesUtil.DES_KEY while the password is stored as
        // given, so the start must decrypt one and use the other directly.
        SPUtils.setStringValue(app, "account", DesUtil.encrypt(LoggedIn.PHONE, DesUtil.DES_KEY));
        SPUtils.setStringValue(app, "pwd", LoggedIn.PWD);
        SPUtils.setBooleanValue(app, "_is_pwd_login", false);
        SPUtils.setBooleanValue(app, "auto_login", true);
        // KEY_LOGIN_INFO is read by reflection because the test cannot reach it directly; the
        // value must be the JSON of a LoginInfo of type TYPE_UID.
        SPUtils.setStringValue(app, ReflectionHelpers.getStaticField(CommCenterService.class, "KEY_LOGIN_INFO"),
                new Gson().toJson(new CommCenterService.LoginInfo(CommCenterService.TYPE_UID, LoggedIn.PHONE, LoggedIn.PWD)));

        // As on a real start, the services' creation is queued behind the launcher's activity.
        new Handler(Looper.getMainLooper()).post(StandIns::bootServices);
        MainActivity main = AppStartTest.startToMain();
        await(MainService::getLoginState);
        // Exactly one session shows the automatic login ran once, not zero or twice.
        assertEquals(1, standIns.servers.sessions(account).size());
        // Drains every started intent; an implicit intent with no component compares as null and
        // never matches LoginActivity.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
        main.findViewById(R.id.tab_mine_rl).performClick();
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Ann", ((TextView) mine.getView().findViewById(R.id.tv_nick_name1)).getText().toString());
        assertEquals(main.getString(R.string.account_value, LoggedIn.PHONE),
                ((TextView) mine.getView().findViewById(R.id.tv_phoneid)).getText().toString());
        standIns.stop();
    }
}
