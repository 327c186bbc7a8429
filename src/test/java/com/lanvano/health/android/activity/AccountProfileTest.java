/*
 * Edits each profile field from the account screen and checks two places: the profile map held by
 * the servers object and the person setting held by the bracelet. Each dialog is fetched as the
 * latest one shown and confirmed, and JobHost.await polls until the asynchronous save lands, so
 * fields change one at a time. The order is nickname, birthday, sex, the three wheel values and
 * finally the head photo, which goes through PhotoPickerActivity and its returned result.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.MineFragment;
import com.lanvano.health.android.view.ChoiceDateDailog;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** The "Me" tab and the profile screen; each change saved on the server and sent to the bracelet. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    @Test
    public void eachProfileChangeIsSavedAndSentToTheBracelet() throws Exception {
        MainActivity main = LoggedIn.start(true);
        // The bracelet check later needs a connection, so nothing is edited until the manager has
        // a command sender.
        JobHost.await(() -> BraceletManager.getManager().getCmdSender() != null);
        StandInServers.Account account = LoggedIn.standIns.servers.account(LoggedIn.PHONE);
        Map<String, String> profile = account.profile;
        main.findViewById(R.id.tab_mine_rl).performClick();
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Kept so the nickname check also confirms the Me tab updated, not just the server.
        TextView mineName = mine.getView().findViewById(R.id.tv_nick_name1);
        assertEquals(main.getString(R.string.account_value, LoggedIn.PHONE),
                ((TextView) mine.getView().findViewById(R.id.tv_phoneid)).getText().toString());
        mine.getView().findViewById(R.id.my_device_rl).performClick();
        AccountActivity screen = LoggedIn.next(main, AccountActivity.class);

        screen.findViewById(R.id.nick_name_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_msg_ed)).setText("Runner");
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // contentEquals compares the shown CharSequence, which need not be a String.
        JobHost.await(() -> "Runner".equals(profile.get("nickName")) && "Runner".contentEquals(mineName.getText()));

        screen.findViewById(R.id.age_rl).performClick();
        ChoiceDateDailog date = (ChoiceDateDailog) ShadowDialog.getLatestDialog();
        // The month passed here is saved as given and zero-padded, so it counts from one.
        date.datePicker.setSelectedItem(1985, 6, 15);
        date.findViewById(R.id.dialog_ok_btn).performClick();
        JobHost.await(() -> "1985-06-15".equals(profile.get("birthday")));

        screen.findViewById(R.id.sex_rl).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.fowle_rb)).setChecked(true);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // This choice is saved as 0 in the profile, while the bracelet's person setting holds 1
        // for it, as the byte check below shows.
        JobHost.await(() -> "0".equals(profile.get("sex")));

        // Each row gives the profile key, the wheel position and the expected saved value, which
        // is the position plus an offset: height 80 to 180 (+100), weight 45 to 75 (+30), step
        // length 50 to 80 (+30).
        String[][] wheels = {{"height", "80", "180"}, {"weight", "45", "75"}, {"steplen", "50", "80"}};
        int[] rows = {R.id.height_rl, R.id.weight_rl, R.id.steplen_rl};
        for (int i = 0; i < rows.length; i++) {
            String[] wheel = wheels[i];
            screen.findViewById(rows[i]).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((LoopView) dialog.findViewById(R.id.loopView)).setCurrentPosition(Integer.parseInt(wheel[1]));
            dialog.findViewById(R.id.dialog_ok_btn).performClick();
            JobHost.await(() -> wheel[2].equals(profile.get(wheel[0])));
        }
        // dialog still refers to the last wheel dialog, the step-length one, so its title is
        // checked here.
        assertEquals(screen.getString(R.string.sport_stride),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // person info on the bracelet: sex (female = 1), age, step length, height, weight
        JobHost.await(() -> LoggedIn.standIns.bracelet.setting(0x00)[2] == 80);
        byte[] person = LoggedIn.standIns.bracelet.setting(0x00);
        // Byte 3 is masked because 180 does not fit a signed byte and reads back as 180 - 256 =
        // -76; byte 1 is not compared.
        assertEquals("1 80 180 75", person[0] + " " + person[2] + " " + (person[3] & 0xff) + " " + person[4]);

        LoggedIn.pictures("me");
        screen.findViewById(R.id.device_head_iv).performClick();
        PhotoPickerActivity picker = LoggedIn.next(screen, PhotoPickerActivity.class);
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Done once the profile's photoId holds a value containing /files/.
        JobHost.await(() -> profile.get("photoId").contains("/files/"));
        LoggedIn.standIns.stop();
    }
}
