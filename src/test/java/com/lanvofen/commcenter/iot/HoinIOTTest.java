/*
 * Logs in through HoinIOT by UID against StandInServers, once with a wrong password and once with
 * the right one, and checks the broadcasts that result. The check-in address points at the
 * servers, and a CommCenterService built by Robolectric is wired in as the bound service, both
 * before initialize. The main looper is idled so the binding completes. A receiver records each
 * broadcast as its action plus its sn or message, so the order and content of all three are
 * compared at once.
 */
package com.lanvofen.commcenter.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.Utils;
import com.lanvofen.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoinIOTTest {

    @Test
    public void loginByUidAgainstTheServers() throws Exception {
        StandInServers servers = new StandInServers().start();
        StandInServers.Account account = servers.register("13800138000", "secret");
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setStringValue(app, Utils.KEY_CHECKIN_IP, servers.checkinAddress());
        CommCenterService service = Robolectric.setupService(CommCenterService.class);
        // Robolectric answers bindService for this component with the service's own binder, so
        // HoinIOT talks to a real CommCenterService in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommCenterService.class),
                service.onBind(null));
        HoinIOT iot = HoinIOT.getInstance(app);
        iot.initialize(null);
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter(HoinIOT.ACTION_ACCESS);
        filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = intent.hasExtra("sn") ? intent.getStringExtra("sn") : intent.getStringExtra("message");
                got.add(intent.getAction() + (extra != null ? " " + extra : ""));
            }
        }, filter);

        // loginByUid reports success even with a wrong password. The rejection arrives only as the
        // LOGIN_FAIL broadcast, which the first wait collects.
        assertEquals(HoinIOT.RETCODE_SUCCESS, iot.loginByUid("13800138000", "wrong"));
        waitFor(got, 1);
        iot.loginByUid("13800138000", "secret");
        // The correct login must add two more broadcasts, the access with its sn and then
        // LOGIN_SUCC, bringing the total to three.
        waitFor(got, 3);
        // The failed attempt opened no session, so the account's first session is the one from the
        // successful login. The servers are stopped before the assertions, so they are shut down
        // even when an assertion fails.
        String sn = servers.sessions(account).get(0);
        servers.stop();

        assertEquals(Arrays.asList(HoinIOT.ACTION_LOGIN_FAIL + " wrong password", HoinIOT.ACTION_ACCESS + " " + sn,
                HoinIOT.ACTION_LOGIN_SUCC), got);
        assertTrue(iot.isConnect());
    }

    /**
     * Polls up to 30 seconds, idling the main looper so that broadcasts are delivered, and returns
     * without failing on timeout. The list comparison afterwards then shows what did arrive.
     */
    private static void waitFor(List<String> got, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (got.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
