/*
 * Checks that the watch-face screen lists three faces from the server and that tapping one starts
 * OtaActivity with the dial-install command. It also checks that the OTA screen sends the face to
 * the bracelet and finishes with RESULT_OK. The OTA screen is built from the very intent the face
 * screen started for a result, so the extras pass across unchanged.
 */
package com.lanvano.health.android.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.activity.Bound;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch-face market lists the server's faces; one is downloaded and installed on the bracelet. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    @Test
    public void faceIsDownloadedAndInstalled() throws Exception {
        StandIns s = StandIns.start();
        Bound.start(s);
        // visible() attaches the activity to a window, so the RecyclerView lays out and binds its
        // rows; without it getChildCount stays 0 and the wait below never succeeds.
        DialActivity dials = Robolectric.buildActivity(DialActivity.class).setup().visible().get();
        RecyclerView list = dials.findViewById(R.id.recyclerview);
        Bound.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // The tap goes to the name view of the first bound row, which is the one that starts the
        // install.
        list.getChildAt(0).findViewById(R.id.dial_plate_name).performClick();
        Bound.waitFor(() -> shadowOf(dials).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(dials).getNextStartedActivityForResult().intent;
        assertEquals(OtaActivity.CMD_DIAL_INSTALL, intent.getIntExtra("cmd", 0));
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();
        Bound.waitFor(ota::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ota).getResultCode());
        // The bytes the bracelet received over OTA must decode to this exact UTF-8 text, so the
        // downloaded face is passed through unchanged.
        assertEquals("dial 101 ocean", new String(s.bracelet.otaBody(), "UTF-8"));
        s.stop();
    }
}
