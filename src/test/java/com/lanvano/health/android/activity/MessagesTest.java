/*
 * Checks that message switches, notifications and calls reach the bracelet. Switching WeChat and
 * calls on in MessagepushActivity must write a 0x40 frame. A notification posted to
 * NotificationService, and a ringing call seen by CallService, must each write a 0x41 frame. After
 * a call key press and the call ending, a 0x42 frame is expected. last pulls the payload of a
 * command's latest frame from what s.bracelet received.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.lanvano.health.android.notice.CallService;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Per-app switches, notifications and calls forwarded to the bracelet, call keys on it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void switchesNotificationsAndCallsReachTheBracelet() throws Exception {
        StandIns s = StandIns.start();
        Bound.start(s);
        MessagepushActivity push = Robolectric.buildActivity(MessagepushActivity.class).setup().get();
        Bound.waitFor(() -> true);
        // the bracelet starts with every switch off: switch WeChat and calls on
        push.findViewById(R.id.wechat_rl).performClick();
        push.findViewById(R.id.call_rl).performClick();
        assertTrue(((CheckBox) push.findViewById(R.id.wechat_switch)).isChecked());
        // Waits for a 0x40 payload whose first byte is 5 once both switches are on.
        Bound.waitFor(() -> last(s, 0x40) != null && last(s, 0x40)[0] == 5);

        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle("Li").setContentText("hello").build();
        // Posted under package com.tencent.mm, so the resulting frame's first byte must be the
        // ordinal of MessageMode.WETCHAT.
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        Bound.waitFor(() -> last(s, 0x41) != null);
        byte[] msg = last(s, 0x41);
        assertEquals(MessageMode.WETCHAT.ordinal(), msg[0]);
        // The text starts at payload offset 3 and joins title and text with a colon, so "Li" and
        // "hello" give "Li:hello".
        assertEquals("Li:hello", new String(msg, 3, msg.length - 3, StandardCharsets.UTF_8));

        Robolectric.buildService(CallService.class).create();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // last cannot be null here because the notification frame already exists. The call
        // replaces it as the latest 0x41 frame, must carry the CALL ordinal and ends with the
        // number 10086.
        Bound.waitFor(() -> last(s, 0x41)[0] == MessageMode.CALL.ordinal());
        assertTrue(new String(last(s, 0x41), StandardCharsets.UTF_8).endsWith("10086"));
        // Counts frames before the key press, so the wait below holds only once the phone writes
        // again after the key.
        int sent = s.bracelet.received.size();
        s.bracelet.pressCallKey(1);
        Bound.waitFor(() -> s.bracelet.received.size() > sent);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        Bound.waitFor(() -> last(s, 0x42) != null);
        s.stop();
    }

    /** Payload of the last frame of cmd the phone wrote to the bracelet, or null. */
    static byte[] last(StandIns s, int cmd) {
        byte[] found = null;
        for (byte[] f : s.bracelet.received) {
            // Byte 3 of a frame holds the command and the payload starts at byte 6. Later matches
            // overwrite found, so the last one wins.
            if ((f[3] & 0xFF) == cmd) {
                found = Arrays.copyOfRange(f, 6, f.length);
            }
        }
        return found;
    }
}
