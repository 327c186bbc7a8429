/*
 * Drives the whole update flow from a logged-in MainActivity: Mine tab, then Settings, then About,
 * then the check-update row. The first offer, made with 0, is accepted. Its download ends in a
 * request for permission to install, and once that is granted the install intent is checked. The
 * second offer, made with 1, is declined and must land on LoginActivity with auto_login written as
 * false. Both offers run on the same SettingsActivity and the servers held by LoggedIn.standIns,
 * so the steps depend on this order.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanvano.health.android.MineFragment;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** About, and the app update from Settings: dialog, download, install prompt; a declined forced update logs out. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void updateIsDownloadedAndInstalledAndDecliningAForcedOneLogsOut() throws Exception {
        MainActivity main = LoggedIn.start();
        main.findViewById(R.id.tab_mine_rl).performClick();
        // Idling runs the fragment transaction the tab click queued; without it findFragmentById
        // would not yet return the MineFragment.
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        mine.getView().findViewById(R.id.settings_rl).performClick();
        SettingsActivity settings = LoggedIn.next(main, SettingsActivity.class);
        assertEquals("1.1.0.6", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
        settings.findViewById(R.id.about_rl).performClick();
        LoggedIn.next(settings, AboutActivity.class);

        LoggedIn.standIns.servers.offerApp("1200", 0);
        // Granting storage up front keeps the check from stopping at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.check_update_rl).performClick();
        // The dialog appears only after the offer's reply arrives off the main thread, so it is
        // polled rather than read once.
        JobHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bug fixes", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        // downloaded, then the install prompt: first the permission to install unknown apps
        Intent allow = LoggedIn.started(settings,
                i -> android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(i.getAction()));
        // The shadow must allow install requests before the result comes back, so that the result
        // handler goes on to start the install intent.
        shadowOf(settings.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(settings).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = LoggedIn.started(settings, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/ifit_1000.apk"));

        LoggedIn.standIns.servers.offerApp("1200", 1);
        settings.findViewById(R.id.check_update_rl).performClick();
        // Comparing against the first dialog makes the wait end on the new dialog, not on the one
        // still held from the first check.
        JobHost.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        LoggedIn.next(settings, LoginActivity.class);
        // The default is true, so this passes only if the key was actually written as false.
        assertFalse(SPUtils.getBooleanValue(settings, "auto_login", true));
        LoggedIn.standIns.stop();
    }
}
