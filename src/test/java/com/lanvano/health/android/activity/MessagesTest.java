package com.lanvano.health.android.activity;

import static org.junit.Assert.assertTrue;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.standin.StandIns;
import com.lanvofen.standin.StandInBracelet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void bind() throws Exception {
        StandIns s = StandIns.start();
        MainActivity main = Bound.start(s);
        assertTrue(BraceletManager.getManager().isBonded());
        s.stop();
    }
}
