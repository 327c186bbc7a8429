/*
 * Runs a registration through NetWorkManager against the StandIns servers and reads the profile
 * back. A verification code is requested and read from the servers. A wrong code is rejected and
 * the right one accepted, then the user is registered. A check-in session is opened by direct
 * HTTP, and its sn is passed to getUserInfo. The helper call makes each callback-based request
 * synchronous, so the steps run strictly in this order. The servers are stopped in finally, so a
 * failed assertion still shuts them down.
 */
package com.lanvano.health.android.network;

import static org.junit.Assert.assertEquals;

import com.lanvofen.standin.StandIns;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Registers through the stand-in API and reads the profile back by the session's sn. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkManagerTest {

    @Test
    public void registersAndReadsTheProfileBack() throws Exception {
        StandIns standIns = StandIns.start();
        NetWorkManager net = NetWorkManager.getInstance();
        String phone = "13900139000";
        try {
            assertEquals(0, call(cb -> net.getVerifyingCode(false, phone, "2", cb)).getInt("retCode"));
            String code = standIns.servers.code(phone);
            // Prefixing the code with "x" makes it wrong, and the servers answer retCode 1; the
            // correct code answers 0.
            assertEquals(1, call(cb -> net.compareVerifyCode(phone, "2", "x" + code, cb)).getInt("retCode"));
            assertEquals(0, call(cb -> net.compareVerifyCode(phone, "2", code, cb)).getInt("retCode"));
            HashMap<String, String> reg = new HashMap<>();
            reg.put("phone", phone);
            reg.put("verifyCode", code);
            reg.put("password", "secret1");
            JSONObject registered = call(cb -> net.regUser(reg, cb));
            assertEquals(0, registered.getInt("retCode"));

            String sn = checkin(standIns.servers.checkinAddress(), phone, "secret1");
            HashMap<String, String> info = new HashMap<>();
            info.put("curSn", sn);
            JSONObject profile = call(cb -> net.getUserInfo(info, cb)).getJSONObject("data");
            assertEquals(phone, profile.getString("mobileNo"));
            assertEquals("", profile.getString("email"));
            // The userId in the registration reply and in the profile must match, so both calls
            // reach the same account.
            assertEquals(registered.getJSONObject("data").getString("userId"), profile.getString("userId"));
        } finally {
            standIns.stop();
        }
    }

    /**
     * Lets each test line pass its request as a lambda that receives the callback.
     */
    interface Call {
        void run(RequestCallback cb);
    }

    /** Runs the call and waits (up to 30 s) for its reply, the main looper idled meanwhile. */
    static JSONObject call(Call call) throws Exception {
        final Object[] got = new Object[1];
        call.run(new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                got[0] = object;
            }

            @Override
            public void onFail(ServerError error) {
                got[0] = error;
            }
        });
        for (long end = System.currentTimeMillis() + 30000; got[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return new JSONObject(String.valueOf(got[0]));
    }

    /** A check-in as commcenter makes it, for the session sn getUserInfo reads. */
    private static String checkin(String address, String account, String pwd) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + address + "/checkin")
                .openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("type=UID&account=" + account + "&pwd=" + pwd).getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getString("sn");
        }
    }
}
