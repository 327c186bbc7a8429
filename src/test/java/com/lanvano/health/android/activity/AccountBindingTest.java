/*
 * Walks the UI from the Me tab through settings and account binding to the verify and bind
 * screens. LoggedIn.next returns the activity started by the previous screen, so the clicks must
 * follow screen order. Codes are never typed as fixed values: the test waits until the servers
 * object holds a code for the number, then enters it. Success means the account stored under the
 * new number has that number as mobileNo.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanvano.health.android.MineFragment;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Change the bound phone: verify the current one, then bind the new one. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

    @Test
    public void verifyCurrentPhoneThenBindNewOne() throws Exception {
        MainActivity main = LoggedIn.start();
        StandIns standIns = LoggedIn.standIns;
        main.findViewById(R.id.tab_mine_rl).performClick();
        // Runs the fragment change queued by the tab click, so content_frame holds MineFragment
        // before the cast.
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        mine.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = LoggedIn.next(main, SettingsActivity.class);
        settings.findViewById(R.id.account_binding_rl).performClick();
        AccountBindActivity bind = LoggedIn.next(settings, AccountBindActivity.class);
        bind.findViewById(R.id.account_bind_layoutrl_0).performClick();
        VerifyPhoneNumberActivity verify = LoggedIn.next(bind, VerifyPhoneNumberActivity.class);

        verify.findViewById(R.id.tv_vercode).performClick();
        // Reading the code before the request reaches the servers would return null and leave the
        // field empty.
        JobHost.await(() -> standIns.servers.code(LoggedIn.PHONE) != null);
        ((TextView) verify.findViewById(R.id.verifycode_edt)).setText(standIns.servers.code(LoggedIn.PHONE));
        verify.findViewById(R.id.submit_btn).performClick();
        BindPhoneNumberActivity bindNew = LoggedIn.next(verify, BindPhoneNumberActivity.class);

        String phone = "13900139000";
        ((TextView) bindNew.findViewById(R.id.et_phonenumber)).setText(phone);
        bindNew.findViewById(R.id.tv_vercode).performClick();
        JobHost.await(() -> standIns.servers.code(phone) != null);
        ((TextView) bindNew.findViewById(R.id.et_vercode)).setText(standIns.servers.code(phone));
        bindNew.findViewById(R.id.submit_btn).performClick();
        // Reaching CompleteMaterialActivity shows the binding went through in the UI; the
        // server-side check follows.
        LoggedIn.next(bindNew, CompleteMaterialActivity.class);
        assertEquals(phone, standIns.servers.account(phone).profile.get("mobileNo"));
        standIns.stop();
    }
}
