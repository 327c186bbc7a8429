/*
 * Follows one session through its life. On start the app gets a session before any login, and
 * LoginActivity checks empty fields locally before asking the server. A correct login must leave
 * exactly one server session, and the heartbeat alarm fires and is re-armed without adding
 * another. A PUSH_KICK from the servers then signs the user out and opens login. Toasts are read
 * through JobHost.lastToast, and await polls whatever completes asynchronously.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static com.lanvano.health.android.activity.JobHost.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Visitor session on start, account login, heartbeat, kick-off. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void visitorThenLoginThenKickedOff() throws Exception {
        StandIns standIns = JobHost.start();
        StandInServers servers = standIns.servers;
        StandInServers.Account account = servers.register("13800138000", "secret1");
        AppStartTest.startToMain();
        await(() -> MainService.getLoginState());
        // A non-empty sn shows the app already holds an identity before the account login.
        assertTrue(UserBean.getInstance().sn.length() > 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.account_et);
        EditText pwd = login.findViewById(R.id.password_et);
        login.findViewById(R.id.login_btn).performClick();
        // The empty-number check runs without the server, so the toast is there at once and needs
        // no await.
        assertEquals(login.getString(R.string.empty_phone_number), lastToast());
        name.setText("1380");
        // btn_clean empties the number field.
        login.findViewById(R.id.btn_clean).performClick();
        assertEquals("", name.getText().toString());
        name.setText("13800138000");
        login.findViewById(R.id.login_btn).performClick();
        // With a number but no password, the check still stays local.
        assertEquals(login.getString(R.string.please_empty_pwd), lastToast());
        pwd.setText("wrong1");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password is only known after the server answers, so this toast is awaited.
        await(() -> "wrong password".equals(lastToast()));
        pwd.setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one session; a login that opened a second session would fail here.
        assertEquals(1, servers.sessions(account).size());

        // The heartbeat alarm fires, the heartbeat goes out and the alarm is armed again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE));
        // Sending the alarm's PendingIntent stands for the alarm firing; idling the looper runs
        // its handler.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // The alarm is scheduled again after the heartbeat, and the unchanged session count shows
        // the heartbeat reused the session.
        await(() -> alarms.getNextScheduledAlarm() != null);
        assertEquals(1, servers.sessions(account).size());

        // The server kicks the session off: the user is signed out and told so.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Pushed to the account's only session, the one created by the login.
        servers.push(servers.sessions(account).get(0), StandInServers.PUSH_KICK, "Logged in elsewhere.");
        await(() -> "Logged in elsewhere.".equals(lastToast()));
        await(() -> servers.sessions(account).isEmpty());
        assertTrue(main.isFinishing());
        // Taken from the application's queue, which records a start from any context, not only
        // from main.
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        standIns.stop();
    }
}
