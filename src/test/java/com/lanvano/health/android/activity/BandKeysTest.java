package com.lanvano.health.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Job 8: camera mode and the bracelet's shutter; find-phone from the bracelet rings and vibrates. */
@RunWith(RobolectricTestRunner.class)
public class BandKeysTest {

    @Test
    public void cameraModeAndFindPhone() throws Exception {
        StandIns s = StandIns.start();
        Bound.start(s);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Bound.waitFor(() -> MessagesTest.last(s, 0x81) != null);
        int sent = s.bracelet.received.size();
        s.bracelet.pressShutter();
        Bound.waitFor(() -> s.bracelet.received.size() > sent);
        camera.finish();

        // Robolectric's player knows no sound until told; the app's own sound file is then played
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        s.bracelet.findPhone();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Bound.waitFor(() -> shadowOf(vibrator).getPattern() != null && shadowOf(vibrator).getPattern().length > 0);
        assertArrayEquals(new long[]{2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(1, played.size());
        s.stop();
    }
}
