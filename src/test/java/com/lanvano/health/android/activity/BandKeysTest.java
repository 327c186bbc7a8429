/*
 * Two tests with a bound StandIns bracelet. The first opens CameraActivity and waits until the
 * bracelet has received a frame with command 0x81. It checks that a shutter press brings a new
 * frame, then triggers find-phone and checks the vibration pattern and that exactly one sound was
 * prepared. The second installs the Player and Transport shadows so that every MediaController
 * reports one playing song. NotificationService then sends the title under 0x1F, and each music
 * key must arrive as a transport call. Player's and Transport's static fields live for the whole
 * JVM and are never reset here.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Vibrator;

import com.android.lanvofen.blecorelib.mode.MusicControlMode;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Camera mode and the bracelet's shutter; find-phone from the bracelet rings and vibrates; music keys. */
@RunWith(RobolectricTestRunner.class)
public class BandKeysTest {

    @Test
    public void cameraModeAndFindPhone() throws Exception {
        StandIns s = StandIns.start();
        Bound.start(s);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Bound.waitFor(() -> MessagesTest.last(s, 0x81) != null);
        // Recording the count lets the wait detect any new frame the shutter press causes,
        // whatever its command.
        int sent = s.bracelet.received.size();
        s.bracelet.pressShutter();
        Bound.waitFor(() -> s.bracelet.received.size() > sent);
        camera.finish();

        // Robolectric's player knows no sound until told; the app's own sound file is then played
        List<DataSource> played = new ArrayList<>();
        // Every data source the app prepares is recorded; the MediaInfo gives it a 1000 ms
        // duration and no preparation delay so the player can play it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        s.bracelet.findPhone();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is set outside the test's thread, so it is polled until non-empty before
        // being compared.
        Bound.waitFor(() -> shadowOf(vibrator).getPattern() != null && shadowOf(vibrator).getPattern().length > 0);
        // Ten entries, alternating 2000 and 1000 ms five times; a change in timing or repeat count
        // fails here.
        assertArrayEquals(new long[]{2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(1, played.size());
        s.stop();
    }

    @Test
    @Config(shadows = {BandKeysTest.Player.class, BandKeysTest.Transport.class})
    public void musicKeysReachThePlayersSession() throws Exception {
        StandIns s = StandIns.start();
        Bound.start(s);
        Context app = RuntimeEnvironment.getApplication();
        Player.metadata = new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000).build();
        Player.state = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 5000, 1).build();
        // The service is created and onListenerConnected is called directly, before any session is
        // visible to the MediaSessionManager.
        Robolectric.buildService(NotificationService.class).create().get().onListenerConnected();
        MediaSession session = new MediaSession(app, "player");
        session.setActive(true);
        MediaSessionManager msm = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Adding the controller to the shadow manager is what makes the session visible to the
        // app; the Player shadow then answers its metadata and state.
        shadowOf(msm).addController(new MediaController(app, session.getSessionToken()));
        // the playing song goes to the bracelet
        Bound.waitFor(() -> MessagesTest.last(s, 0x1F) != null);
        assertTrue(new String(MessagesTest.last(s, 0x1F), StandardCharsets.UTF_8).contains("Song"));

        // playing: play/pause pauses; then next and previous
        MusicControlMode[] keys = {MusicControlMode.PLAY_OR_PAUSE, MusicControlMode.NEXT, MusicControlMode.PREVIOUS};
        String[] done = {"pause", "next", "previous"};
        // Each key waits for its own transport call before the next is pressed. Because the state
        // is STATE_PLAYING, PLAY_OR_PAUSE must come out as pause. The key is sent as the
        // MusicControlMode ordinal.
        for (int k = 0; k < keys.length; k++) {
            s.bracelet.pressMusicKey(keys[k].ordinal());
            String expected = done[k];
            Bound.waitFor(() -> Transport.done.contains(expected));
        }
        // Confirms PLAY_OR_PAUSE never produced play while the state was playing.
        assertFalse(Transport.done.contains("play"));
        s.stop();
    }

    /** Robolectric keeps no player's state behind a session: every controller sees the test's player. */
    @Implements(MediaController.class)
    public static class Player extends ShadowMediaController {
        /**
         * Static so the test can set them before any controller exists; every shadow instance
         * returns the same values.
         */
        static MediaMetadata metadata;
        static PlaybackState state;

        @Implementation
        protected MediaMetadata getMetadata() {
            return metadata;
        }

        @Implementation
        protected PlaybackState getPlaybackState() {
            return state;
        }
    }

    /** The player's transport controls, as the session would receive them. */
    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        /**
         * Static and never cleared, it collects calls from every TransportControls instance in the
         * JVM.
         */
        static final List<String> done = new ArrayList<>();

        @Implementation
        protected void play() {
            done.add("play");
        }

        @Implementation
        protected void pause() {
            done.add("pause");
        }

        @Implementation
        protected void skipToNext() {
            done.add("next");
        }

        @Implementation
        protected void skipToPrevious() {
            done.add("previous");
        }
    }
}
