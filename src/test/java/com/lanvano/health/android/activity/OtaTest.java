/*
 * Runs a firmware upgrade from offer to transfer. StandIns supplies a bracelet that reports a
 * firmware version, and Bound.start brings the app up bound to it. The test then waits for the
 * upgrade dialog, confirms it, and runs the OtaActivity that the confirmation starts until it
 * finishes. The result code and the bytes the bracelet received both have to match.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The server offers newer firmware, the dialog, OtaActivity sends it to the end. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    @Test
    public void newerFirmwareIsOfferedAndSent() throws Exception {
        StandIns s = StandIns.start();
        s.bracelet.firmwareVersion = "1.2.3.3";
        MainActivity main = Bound.start(s);
        // The dialog appears asynchronously after binding, and getLatestDialog is null until then,
        // so both conditions are polled rather than read once.
        Bound.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), intent.getComponent().getClassName());
        // The intent extra "cmd" picks the OtaActivity mode; 0 is only the default used when the
        // extra is missing.
        assertEquals(OtaActivity.CMD_FIRMWARE_UPGRADE, intent.getIntExtra("cmd", 0));
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();
        // The activity finishes once the transfer is over, so the result code and the bracelet's
        // otaBody are read only after that.
        Bound.waitFor(ota::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(ota).getResultCode());
        assertEquals("firmware A0 1.2.3.4", new String(s.bracelet.otaBody(), "UTF-8"));
        s.stop();
    }
}
