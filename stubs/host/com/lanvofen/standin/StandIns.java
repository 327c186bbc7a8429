package com.lanvofen.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.Utils;
import com.lanvofen.ifit.android.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The host's part that Robolectric leaves out: creates the services App binds and starts
     * (CommCenterService, whose binder App's connection gets, and MainService), as Android would.
     */
    public static void bootServices() {
        Application app = RuntimeEnvironment.getApplication();
        CommCenterService comm = Robolectric.setupService(CommCenterService.class);
        ServiceConnection connection = ReflectionHelpers.getField(App.mHoinIOT, "connection");
        connection.onServiceConnected(new ComponentName(app, CommCenterService.class), comm.onBind(null));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.setupService(MainService.class);
            }
        }
    }

    public void stop() {
        servers.stop();
    }
}
