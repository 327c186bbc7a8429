package com.lanvofen.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvano.health.android.network.NetWorkManager;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.Utils;

import org.robolectric.RuntimeEnvironment;

/*
 * Brings up the stand-ins for a run of the app under Robolectric (the start command and the job
 * tests): the stand-in servers on 127.0.0.1 with the app's settings pointing at them, Bluetooth on,
 * and one stand-in bracelet in range. Test scope only.
 */
public final class StandIns {
    public final StandInServers servers;
    public final StandInBracelet bracelet;

    private StandIns(StandInServers servers, StandInBracelet bracelet) {
        this.servers = servers;
        this.bracelet = bracelet;
    }

    public static StandIns start() throws Exception {
        StandInServers servers = new StandInServers().start();
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.setStringValue(ctx, Utils.KEY_CHECKIN_IP, servers.checkinAddress());
        SPUtils.setStringValue(ctx, NetWorkManager.KEY_SERVER_URL, servers.serverUrl());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // What a phone's adapter answers an app for its own address since Android 6.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        StandInBracelet bracelet = new StandInBracelet("IFIT-A0", "C0:11:22:33:44:A0");
        bracelet.appear();
        return new StandIns(servers, bracelet);
    }

    public void stop() {
        servers.stop();
    }
}
