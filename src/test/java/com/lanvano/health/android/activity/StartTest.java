/*
 * Walks a first launch from the splash screen to the main screen, through privacy consent and then
 * the profile wizard. Main must start only the consent screen at first. The test feeds the consent
 * result back, after which main opens the wizard. The wizard checks each page's required field
 * with a toast before moving on. The test then checks that the nickname, birthday and sex the
 * wizard sent are stored on the visitor account. The consent result must reach main before the
 * wizard intent is looked for.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static com.lanvano.health.android.activity.JobHost.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Splash to main, the privacy consent on first run, then the profile wizard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunConsentThenProfileWizard() throws Exception {
        StandIns standIns = JobHost.start();
        MainActivity main = AppStartTest.startToMain();
        // The consent screen is asked for only once the visitor login has finished, so the test
        // waits for that first.
        await(() -> MainService.getLoginState());

        // Logged in (the visitor session) with no consent yet: only the consent screen is open.
        ShadowActivity.IntentForResult consent;
        // Intents without a component (implicit ones) are skipped until the consent screen's
        // explicit intent turns up.
        do {
            consent = shadowOf(main).getNextStartedActivityForResult();
        } while (consent.intent.getComponent() == null);
        // Empties the rest of the queue and checks that the wizard was not started alongside the
        // consent screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, CompleteMaterialActivity.class), i.getComponent());
        }
        // The result is delivered back under this request code, so main must have used 110 when it
        // started the consent screen.
        assertEquals(110, consent.requestCode);
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, consent.intent)
                .setup().get();
        privacy.findViewById(R.id.agree_btn).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(Settings.bracelet().getBoolean("key_privacy_policy", false));
        // Delivering the privacy screen's result code to main is what lets it go on to the wizard;
        // without this no wizard intent is queued.
        shadowOf(main).receiveResult(consent.intent, shadowOf(privacy).getResultCode(), null);

        // The session's birthday is empty: the wizard opens.
        Intent wizardIntent;
        do {
            wizardIntent = shadowOf(main).getNextStartedActivity();
        } while (wizardIntent.getComponent() == null);
        assertEquals(CompleteMaterialActivity.class.getName(), wizardIntent.getComponent().getClassName());
        CompleteMaterialActivity wizard = Robolectric.buildActivity(CompleteMaterialActivity.class, wizardIntent)
                .setup().get();
        // The nickname is empty, so the first press only raises a toast and stays on the page.
        wizard.findViewById(R.id.next_btn).performClick();
        assertEquals(wizard.getString(R.string.entry_nickname), lastToast());
        ((EditText) wizard.findViewById(R.id.nick_name_et)).setText("Ann");
        wizard.findViewById(R.id.next_btn).performClick();
        // Two presses pass the nickname page and the page after it; the third page refuses to
        // continue without a birthday.
        wizard.findViewById(R.id.next_btn).performClick();
        assertEquals(wizard.getString(R.string.hint_birthday), lastToast());
        ((TextView) wizard.findViewById(R.id.birthday_tv)).setText("1990-05-03");
        wizard.findViewById(R.id.next_btn).performClick();
        // Two more presses take the wizard past the birthday and finish it, which sends the
        // profile.
        wizard.findViewById(R.id.next_btn).performClick();
        await(wizard::isFinishing);

        // The visitor account is keyed by "visitor:UID:" plus the device id.
        StandInServers.Account visitor = standIns.servers.account("visitor:UID:" + ContextUtil.getDeviceId(main));
        assertEquals("Ann", visitor.profile.get("nickName"));
        assertEquals("1990-05-03", visitor.profile.get("birthday"));
        // No sex was picked in the wizard, so "1" is the value it sends by default.
        assertEquals("1", visitor.profile.get("sex"));
        standIns.stop();
    }
}
