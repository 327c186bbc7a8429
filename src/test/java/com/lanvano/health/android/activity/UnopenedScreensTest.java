/*
 * Opens, by intent, screens that no other screen starts, and drives each through its main action.
 * The test signs in through LoggedIn, then goes through multi-choice, text edit, photo pager save
 * and password update in turn. It checks each screen's result intent, toast or the server state.
 * open() aims the given intent at the screen's class and runs it through setup before the test
 * touches its views.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** The screens nothing in the app opens, started by intent with their extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnopenedScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass points the caller's intent, with its extras, at the requested screen. setup()
        // then takes it through create, start and resume.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void chooseEditBrowseAndSaveAndUpdatePassword() throws Exception {
        LoggedIn.start();

        InfoChooseActivity choose = open(InfoChooseActivity.class, new Intent()
                .putStringArrayListExtra(InfoChooseActivity.EXTRA_DATA, new ArrayList<>(Arrays.asList("Run", "Ride", "Swim")))
                .putExtra(InfoChooseActivity.EXTRA_TITLE, "Sports").putExtra(InfoChooseActivity.EXTRA_MAX_CHOOSE, 2)
                .putExtra(InfoChooseActivity.EXTRA_MODE, InfoChooseActivity.MODE_MULTIPLE));
        ListView list = choose.findViewById(R.id.listview);
        // With a maximum of 2, the third click is refused with a toast, leaving Run and Ride
        // chosen.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
        }
        assertEquals(choose.getString(R.string.can_not_be_added), LoggedIn.toast());
        choose.findViewById(R.id.confirm_tv).performClick();
        assertEquals(Arrays.asList("Run", "Ride"),
                shadowOf(choose).getResultIntent().getStringArrayListExtra(InfoChooseActivity.EXTRA_RESULT));

        InfoEditActivity edit = open(InfoEditActivity.class, new Intent()
                .putExtra(InfoEditActivity.EXTRA_TITLE, "Signature").putExtra(InfoEditActivity.EXTRA_LENGTH, 5));
        // The save button stays disabled while the text is empty.
        assertFalse(edit.findViewById(R.id.menu_btn).isEnabled());
        ((TextView) edit.findViewById(R.id.edit_et)).setText("Keep going");
        edit.findViewById(R.id.menu_btn).performClick();
        // The screen finishes only after a delay, so the looper clock is advanced a second before
        // checking.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(edit.isFinishing());
        // The limit of 5 cuts "Keep going" to its first five characters, "Keep " with the trailing
        // space.
        assertEquals("Keep ", shadowOf(edit).getResultIntent().getStringExtra(InfoEditActivity.EXTRA_RESULT));

        String files = LoggedIn.standIns.servers.serverUrl() + "files/";
        PhotoPagerActivity pager = open(PhotoPagerActivity.class, new Intent()
                .putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST,
                        new ArrayList<>(Arrays.asList(files + "theme_classic.png", files + "theme_sport.png")))
                .putExtra(PhotoPagerActivity.EXTRA_IMAGE_SAVE, true));
        TextView save = pager.findViewById(R.id.commit_btn);
        assertEquals(pager.getString(R.string.save), save.getText().toString());
        ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The counter is 1-based, so page index 1 out of two images shows "2/2".
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
        save.performClick();
        // The image is downloaded from the server's files path before the toast appears, so the
        // test polls for it.
        JobHost.await(() -> pager.getString(R.string.download_success).equals(LoggedIn.toast()));

        SetOrUpdatePasswordActivity password = open(SetOrUpdatePasswordActivity.class, new Intent()
                .putExtra(SetOrUpdatePasswordActivity.FLAG_NAME, SetOrUpdatePasswordActivity.FLAG_UPDATE_PWD));
        ((TextView) password.findViewById(R.id.old_pwd_et)).setText(LoggedIn.PWD);
        ((TextView) password.findViewById(R.id.first_pwd_et)).setText("newpass1");
        ((TextView) password.findViewById(R.id.second_pwd_et)).setText("newpass2");
        password.findViewById(R.id.confirm_btn).performClick();
        // The two new passwords differ, so the screen refuses with a toast before any request is
        // sent.
        assertEquals(password.getString(R.string.pwd_different_please_confirm), LoggedIn.toast());
        ((TextView) password.findViewById(R.id.second_pwd_et)).setText("newpass1");
        password.findViewById(R.id.confirm_btn).performClick();
        JobHost.await(password::isFinishing);
        // The stored server password changes only after the matching pair is confirmed.
        assertEquals("newpass1", LoggedIn.standIns.servers.account(LoggedIn.PHONE).password);
        LoggedIn.standIns.stop();
    }
}
