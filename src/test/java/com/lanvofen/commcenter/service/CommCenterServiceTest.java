package com.lanvofen.commcenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.Utils;
import com.lanvofen.commcenter.utils.ZLibUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CommCenterServiceTest {

    private volatile Socket mClient;
    private volatile short mLoginCid;

    @Test
    public void loginChecksInThenLogsInOnTheSocket() throws Exception {
        final ServerSocket business = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        HttpServer checkin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        checkin.createContext("/checkin", exchange -> {
            String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] reply = !form.contains("pwd=pwd") ? "{\"message\":\"wrong password\"}".getBytes("UTF-8")
                    : ("{\"sn\":\"13800138000\",\"ip\":\"127.0.0.1\",\"ports\":[{\"value\":\""
                    + business.getLocalPort() + "\",\"protocol\":\"TCP\",\"apply\":\"CONTROL\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        checkin.start();
        new Thread(() -> answerLogin(business)).start();

        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setStringValue(app, Utils.KEY_CHECKIN_IP, "127.0.0.1:" + checkin.getAddress().getPort());
        CommCenterService service = Robolectric.setupService(CommCenterService.class);
        final List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{HoinIOT.ACTION_ACCESS, HoinIOT.ACTION_CHECKIN,
                HoinIOT.ACTION_LOGIN_SUCC, HoinIOT.ACTION_LOGIN_FAIL}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = intent.hasExtra("sn") ? intent.getStringExtra("sn") : intent.getStringExtra("message");
                got.add(intent.getAction() + (extra != null ? " " + extra : ""));
            }
        }, filter);

        service.loginByUid("13800138000", "wrong");
        waitFor(got, 1);
        service.loginByUid("13800138000", "pwd");
        waitFor(got, 4);
        checkin.stop(0);
        business.close();
        if (mClient != null) {
            mClient.close();
        }

        assertEquals(Arrays.asList(HoinIOT.ACTION_LOGIN_FAIL + " wrong password", HoinIOT.ACTION_ACCESS + " 13800138000", HoinIOT.ACTION_CHECKIN,
                HoinIOT.ACTION_LOGIN_SUCC), got);
        assertEquals(Protocol.CID_LOGIN, mLoginCid);
        assertTrue(service.isConnect());
    }

    private static void waitFor(List<String> got, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (got.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads one frame and answers it with 0x8001 under the request's serial number.
     */
    private void answerLogin(ServerSocket server) {
        try {
            mClient = server.accept();
            InputStream in = mClient.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                frame.write(b);
                if (b == 0x7e && frame.size() > 1) {
                    break;
                }
            }
            byte[] request = ByteUtils.descape(frame.toByteArray());
            mLoginCid = (short) (((request[1] & 0xff) << 8) | (request[2] & 0xff));
            short serial = (short) (((request[15] & 0xff) << 8) | (request[16] & 0xff));
            mClient.getOutputStream().write(new Peer().reply(serial, mLoginCid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class Peer extends Protocol {
        Peer() {
            super(null);
        }

        byte[] reply(short serial, short cid) {
            SendPacketOper body = new SendPacketOper(5);
            body.write(serial);
            body.write(cid);
            body.write((byte) 0);
            byte[] data = ZLibUtils.compress(body.getData());
            HeadInfo head = createHeader(CID_RESPONE_SERVER_TO_CLIENT, (short) data.length, "0");
            head.serialNumber = serial;
            return createPacket(head, data);
        }
    }
}
