/*
 * Runs the register and forgot-password flows back to back for one phone number, opening
 * RegisterOrForgetActivity from the two links on LoginActivity. Each pass requests a code and
 * checks the resend countdown by moving the main looper clock. It then enters the code the
 * StandIns servers issued and submits. Order matters: the register pass creates the account with
 * secret1, and the reset pass then changes it to secret2, which is what the final check expects.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Register, then reset the password, each with a verification code and its countdown. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrForgetTest {

    @Test
    public void registerThenResetPassword() throws Exception {
        StandIns standIns = JobHost.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[]{R.id.regist_tv, R.id.forget_tv}) {
            login.findViewById(id).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            RegisterOrForgetActivity screen = Robolectric.buildActivity(RegisterOrForgetActivity.class, intent)
                    .setup().get();
            ((EditText) screen.findViewById(R.id.et_phonenumber)).setText("13700137000");
            TextView getCode = screen.findViewById(R.id.tv_vercode);
            getCode.performClick();
            // The code request completes asynchronously; the button stops being clickable once the
            // countdown starts, so this wait marks that point.
            await(() -> !getCode.isClickable());
            assertEquals(screen.getString(R.string.code_resend, "60s"), getCode.getText().toString());
            // Moving the clock one second ticks the label from 60s to 59s, which shows the
            // countdown is driven by the main looper.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(screen.getString(R.string.code_resend, "59s"), getCode.getText().toString());
            ((EditText) screen.findViewById(R.id.et_vercode)).setText(standIns.servers.code("13700137000"));
            ((EditText) screen.findViewById(R.id.et_pwd)).setText(id == R.id.regist_tv ? "secret1" : "secret2");
            screen.findViewById(R.id.submit_btn).performClick();
            await(screen::isFinishing);
            // The countdown keeps running after the screen finishes; 60 more seconds exhaust it,
            // and the label returns to get_vercode.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertEquals(screen.getString(R.string.get_vercode), getCode.getText().toString());
        }
        // The reset pass ran second, so its password replaced the one set at registration.
        assertEquals("secret2", standIns.servers.account("13700137000").password);
        standIns.stop();
    }
}
