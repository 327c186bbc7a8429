/*
 * Runs the login flow on one background thread and reports every outcome as a broadcast limited to
 * this app. checkin takes the last LoginInfo, from LoginDataSource or else the JSON saved after
 * the last successful login, and does the HTTP check-in, which stores the socket address and the
 * update fields in the settings. socketLogin then creates or re-points the NetworkCenterProxy and
 * sends LOGIN, retrying while the network threads start. isLogging blocks overlapping attempts
 * until onLoginSuccess or onLoginFail clears it; isLogin says whether the socket login holds and
 * drops when the connection ends. Pushed messages go through the ProtocolAdapter to the one
 * registered ResultListener.
 */
package com.lanvofen.commcenter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.network.NetWorkParams;
import com.lanvofen.commcenter.network.NetworkCenterProxy;
import com.lanvofen.commcenter.network.ProtocolAdapter;
import com.lanvofen.commcenter.network.SocketManager;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.update.UpdateManger;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-process service behind HoinIOT. A login checks in over HTTP at the settings' check-in address
 * (Utils.KEY_CHECKIN_IP), which answers the session sn and the business socket address (a Device),
 * then sends LOGIN on that socket; a 0x8001 reply means success. Results go out as the HoinIOT
 * broadcasts.
 */
public class CommCenterService extends Service {

    private static final String TAG = "CommCenterService";
    /** Settings file read when no check-in address is set, in the JSON form Utils.parseConfigFile reads. */
    public static final String CONFIG_FILE = "commcenter.json";
    /**
     * Settings key that holds the Gson JSON of the last LoginInfo that logged in; logout empties
     * it.
     */
    private static final String KEY_LOGIN_INFO = "_comm_login_info";
    /**
     * Connect and read timeout of the check-in POST, in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Together with the 100 ms sleep in socketLogin, LOGIN is retried for about 5 seconds (50 ×
     * 100 ms) before the attempt fails.
     */
    private static final int VALIDATE_TRIES = 50;

    /**
     * Login types; each one is sent as the check-in's type field.
     */
    public static final String TYPE_UID = "UID";
    public static final String TYPE_THIRD_PARTY = "THIRD_PARTY";
    public static final String TYPE_ICCID = "ICCID";
    public static final String TYPE_IMSI = "IMSI";
    public static final String TYPE_DEVICE_ID = "DEVICE_ID";

    /**
     * How the user logged in, kept to log in again with autoLogin.
     */
    public static class LoginInfo {
        /**
         * One of the TYPE_ constants.
         */
        public String type;
        public String account;
        public String pwd;
        /**
         * Extra check-in form fields, set by loginByThirdParty and null otherwise.
         */
        public HashMap<String, String> params;

        public LoginInfo(String type, String account, String pwd) {
            this.type = type;
            this.account = account;
            this.pwd = pwd;
        }
    }

    /**
     * Local binder: a client in the same process gets the service object itself.
     */
    public class ServiceBinder extends Binder {
        public CommCenterService getService() {
            return CommCenterService.this;
        }
    }

    private final ServiceBinder mBinder = new ServiceBinder();
    /**
     * One thread runs every check-in and socket login, so two of them never run at the same time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler; results and broadcasts found on the executor are posted through it.
     */
    private Handler mHandler;
    private ProtocolAdapter mAdapter;
    private NetworkCenterProxy mProxy;
    private ResultListener mListener;
    /** Main thread only. */
    private boolean isLogging;
    /**
     * Volatile because it is written and read from more than one thread.
     */
    private volatile boolean isLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // The returned instance is not kept; the call is made for its effect on HoinIOT's
        // instance.
        HoinIOT.getInstance(this);
        mHandler = new Handler(Looper.getMainLooper());
        // Pushes reach the current listener; ret is dropped, and nothing happens while no listener
        // is registered.
        mAdapter = new ProtocolAdapter(this) {
            @Override
            public void onReciveData(int ret, List<ReciveMsg> msgs) {
                if (mListener != null) {
                    mListener.onResultSuccess(msgs);
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system restart the service after killing it; the intent is not
        // read, so a null one does no harm.
        return START_STICKY;
    }

    public void registerDataChangeListener(ResultListener listener) {
        // A single slot: registering a new listener replaces the previous one.
        mListener = listener;
    }

    public void unRegisterDataChangeListener() {
        mListener = null;
    }

    /**
     * Dropped while there is no socket.
     */
    public void sendSocketData(byte[] data, INetResult callback) {
        // The proxy exists only after the first socketLogin, so a send before any login is logged
        // and dropped, and callback is never called.
        if (mProxy == null) {
            CommCenterLog.e(TAG, "sendSocketData: not connected");
            return;
        }
        mProxy.sendSocketData(data, callback);
    }

    /**
     * Logs in again the way the last login did, unless already connected.
     */
    public void autoLogin() {
        // isConnect is isLogin, so this passes both during a login still under way and after a
        // dropped socket; checkin then ignores the call while isLogging is set.
        if (!isConnect()) {
            checkin(true);
        }
    }

    public void loginByUid(String phoneNum) {
        // Sent with an empty password.
        login(new LoginInfo(TYPE_UID, phoneNum, ""));
    }

    public void loginByUid(String phoneNum, String pwd) {
        login(new LoginInfo(TYPE_UID, phoneNum, pwd));
    }

    public void loginByThirdParty(HashMap<String, String> params) {
        // Account and password go empty; the params map is merged into the check-in form.
        LoginInfo info = new LoginInfo(TYPE_THIRD_PARTY, "", "");
        info.params = params;
        login(info);
    }

    public void loginByICCID() {
        // readSim answers "" on any telephony error, and the login still goes ahead with that
        // empty account.
        login(new LoginInfo(TYPE_ICCID, readSim(true), ""));
    }

    public void loginByIMSI() {
        login(new LoginInfo(TYPE_IMSI, readSim(false), ""));
    }

    public void loginByDeviceId() {
        // getDeviceId falls back to ANDROID_ID when the phone ID cannot be read.
        login(new LoginInfo(TYPE_DEVICE_ID, ContextUtil.getDeviceId(this), ""));
    }

    private String readSim(boolean iccid) {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Throws SecurityException without the phone-state permission, which is caught below
            // as an empty account; checkinParams turns a null answer into "".
            return iccid ? tm.getSimSerialNumber() : tm.getSubscriberId();
        } catch (Exception e) {
            CommCenterLog.e(TAG, "read SIM: " + e);
            return "";
        }
    }

    private void login(LoginInfo info) {
        // Saved before checkin because checkin reads the login back from LoginDataSource rather
        // than taking it as an argument.
        LoginDataSource.getInstance().saveLastLoginInfo(info);
        checkin(true);
    }

    /**
     * Checks in with the last login; with login true, goes on to the socket login. Ignored while a
     * login is under way.
     */
    public void checkin(final boolean login) {
        // Falls back to the JSON kept by onLoginSuccess, so only a login that once worked is
        // repeated; Gson answers null for the "" that logout leaves or that an unset key gives.
        LoginInfo info = LoginDataSource.getInstance().getLastLoginInfo();
        if (info == null) {
            info = new Gson().fromJson(SPUtils.getStringValue(this, KEY_LOGIN_INFO), LoginInfo.class);
        }
        if (info == null) {
            CommCenterLog.d(TAG, "checkin: no login to repeat");
            return;
        }
        // Set here and cleared only by onLoginSuccess, onLoginFail or a check-in without login; a
        // call in between is dropped, not queued.
        if (isLogging) {
            CommCenterLog.d(TAG, "checkin: a login is under way");
            return;
        }
        isLogging = true;
        final LoginInfo loginInfo = info;
        // Runs on the single executor thread, so the HTTP call and the socket waits never block
        // the caller.
        mExecutor.execute(() -> doCheckin(loginInfo, login));
    }

    private void doCheckin(LoginInfo info, boolean login) {
        // A missing check-in address triggers one read of the settings file; the second read sees
        // what it stored because apply updates the in-memory preferences at once.
        String address = SPUtils.getStringValue(this, Utils.KEY_CHECKIN_IP);
        if (TextUtils.isEmpty(address)) {
            loadConfigFile();
            address = SPUtils.getStringValue(this, Utils.KEY_CHECKIN_IP);
        }
        if (TextUtils.isEmpty(address)) {
            postFail("no check-in address");
            return;
        }
        Device device;
        String message;
        try {
            String reply = httpPost(address.contains("://") ? address : "http://" + address + "/checkin",
                    checkinParams(info));
            // The reply is parsed twice, as a Device and as JSON for its message text alone; a
            // reply that is not JSON throws and counts as a failed check-in.
            device = new Gson().fromJson(reply, Device.class);
            message = new JSONObject(reply).optString("message", "check-in refused");
        } catch (Exception e) {
            CommCenterLog.e(TAG, "check-in failed: " + e);
            postFail("check-in failed");
            return;
        }
        // A reply without sn is a refusal; the server's message, or the default text, goes into
        // the failure broadcast.
        if (device == null || TextUtils.isEmpty(device.sn)) {
            postFail(message);
            return;
        }
        LoginDataSource.getInstance().saveDevice(device);
        // The socket address is replaced only when the reply names one; an empty ip or a control
        // port of "-1" keeps the address from an earlier check-in or from the settings file.
        if (!TextUtils.isEmpty(device.ip) && !"-1".equals(device.getControlPort())) {
            SPUtils.setStringValue(this, Utils.KEY_SOCKET_IP, device.ip);
            SPUtils.setStringValue(this, Utils.KEY_SOCKET_PORT, device.getControlPort());
        }
        // Written on every check-in, so update() offers what the latest reply named.
        SPUtils.setStringValue(this, HoinIOT.KEY_UPDATE_URL, device.updateUrl);
        SPUtils.setStringValue(this, HoinIOT.KEY_UPDATE_FLAG, String.valueOf(device.updateFlag));
        final String sn = device.sn;
        // The broadcasts go out on the main thread; with login false the check-in alone ends the
        // attempt, so isLogging is cleared there.
        mHandler.post(() -> {
            broadcast(new Intent(HoinIOT.ACTION_ACCESS).putExtra("sn", sn));
            broadcast(new Intent(HoinIOT.ACTION_CHECKIN));
            if (!login) {
                isLogging = false;
            }
        });
        // socketLogin continues on the executor right after the post, so the check-in broadcasts
        // may arrive before or after it starts.
        if (login) {
            socketLogin(info);
        }
    }

    private Map<String, String> checkinParams(LoginInfo info) {
        Map<String, String> params = new HashMap<>();
        // Caller params go in first, so the fixed fields below win on any clashing key.
        if (info.params != null) {
            params.putAll(info.params);
        }
        params.put("type", info.type);
        params.put("account", info.account == null ? "" : info.account);
        params.put("pwd", info.pwd == null ? "" : info.pwd);
        // String.valueOf turns a null id into the text "null" rather than failing.
        params.put("deviceId", String.valueOf(ContextUtil.getDeviceId(this)));
        params.put("appPackName", getPackageName());
        params.put("version", Utils.getAppVersionName(this, null));
        return params;
    }

    /**
     * Copies the settings file's entries (checkInIp ...) into the settings.
     */
    private void loadConfigFile() {
        // A missing file leaves the settings unchanged, and doCheckin then reports that there is
        // no check-in address.
        File file = new File(getFilesDir(), CONFIG_FILE);
        HashMap<String, String> config = file.exists() ? Utils.parseConfigFile(file) : null;
        if (config != null) {
            for (Map.Entry<String, String> entry : config.entrySet()) {
                // Every key is copied, not just the check-in address, so the file can seed any
                // setting.
                SPUtils.setStringValue(this, entry.getKey(), entry.getValue());
            }
        }
    }

    private static String httpPost(String url, Map<String, String> params) throws Exception {
        // Builds an x-www-form-urlencoded body: key=value pairs joined by &, both sides UTF-8
        // percent-encoded, in the map's iteration order. Example: type=UID and pwd="" give
        // type=UID&pwd=.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // setDoOutput(true) makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status but 200 throws, so doCheckin reports a failed check-in and never parses
            // an error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // Gathers the whole body before decoding it once as UTF-8, so a multibyte character
            // split across two 1 KB reads stays intact.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }

    /**
     * Runs on the executor: opens the network on the settings' socket address and sends LOGIN.
     */
    private void socketLogin(final LoginInfo info) {
        // Reads what doCheckin just stored, or the address from an earlier check-in or from the
        // settings file.
        String ip = SPUtils.getStringValue(this, Utils.KEY_SOCKET_IP);
        String port = SPUtils.getStringValue(this, Utils.KEY_SOCKET_PORT);
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            postFail("no socket address");
            return;
        }
        // The proxy is built once and reused; later logins only point SocketManager at the current
        // address.
        if (mProxy == null) {
            mProxy = new NetworkCenterProxy(this, ip, port, mErrorRespone, mAdapter);
        } else {
            SocketManager.getInstance().setNetWorkParams(new NetWorkParams(ip, port));
        }
        // LOGIN comes from the app's protocol, or from the base Protocol when the app has none.
        byte[] packet = mAdapter.getProtocol().makeLoginPacket();
        INetResult result = new INetResult() {
            @Override
            public IBinder asBinder() {
                // This callback never leaves the process, so it has no binder.
                return null;
            }

            @Override
            public void onNetResult(int serialNumber, int ret, byte[] data) {
                // The body of 0x8001 is the answered serial, cid and a result byte, 0 for success.
                if (ret == 0 && (data == null || data.length < 5 || data[4] == 0)) {
                    // Reached when ret is 0 and byte 4 is 0, and also when the body is null or
                    // shorter than 5 bytes.
                    onLoginSuccess(info);
                } else {
                    // A nonzero byte 4 with ret 0 also lands here, so the text can read "login
                    // refused: 0".
                    onLoginFail("login refused: " + ret);
                }
            }
        };
        // The network threads take a moment to start; until then validate answers -1.
        for (int i = 0; i < VALIDATE_TRIES; i++) {
            // Any answer but -1 ends the wait; from then on only result or mErrorRespone can end
            // the attempt.
            if (mProxy.userValidate(packet, result) != -1) {
                return;
            }
            // Sleeps on the executor thread, so any queued check-in waits behind these tries for
            // up to 5 seconds.
            SystemClock.sleep(100);
        }
        // Reached after 50 answers of -1.
        postFail("network not ready");
    }

    private void onLoginSuccess(LoginInfo info) {
        // Drops a late or repeated answer once the attempt has ended, so one login broadcasts at
        // most one result.
        if (!isLogging) {
            return;
        }
        isLogging = false;
        isLogin = true;
        // The only place this JSON is saved, so the fallback in checkin repeats a login that once
        // succeeded.
        SPUtils.setStringValue(this, KEY_LOGIN_INFO, new Gson().toJson(info));
        broadcast(new Intent(HoinIOT.ACTION_LOGIN_SUCC));
    }

    private void onLoginFail(String message) {
        if (!isLogging) {
            return;
        }
        isLogging = false;
        isLogin = false;
        broadcast(new Intent(HoinIOT.ACTION_LOGIN_FAIL).putExtra("message", message));
    }

    private void postFail(final String message) {
        // Posted so that failures found on the executor are handled on the main thread like all
        // the others.
        mHandler.post(() -> onLoginFail(message));
    }

    /**
     * Called by the network layer; the work is posted to the main thread.
     */
    private final IErrorRespone mErrorRespone = new IErrorRespone() {
        @Override
        public void onErrorRespone(final int errorCode) {
            mHandler.post(() -> {
                CommCenterLog.e(TAG, "connection ended: " + errorCode);
                // Every end of the connection clears isLogin, so the next autoLogin tries again.
                isLogin = false;
                if (errorCode == ERROR_LOGOUT) {
                    broadcast(new Intent(HoinIOT.ACTION_LOGOUT));
                } else {
                    // During a login this fails it; once the login has finished, the guard in
                    // onLoginFail drops it, so only isLogin changes.
                    onLoginFail("connection failed: " + errorCode);
                }
            });
        }
    };

    /**
     * Sends LOGOUT and closes the socket; the next autoLogin does nothing until a new login.
     */
    public void logout() {
        // Both stores are cleared, since checkin falls back from LoginDataSource to the saved
        // JSON.
        LoginDataSource.getInstance().clearLoginInfo();
        SPUtils.setStringValue(this, KEY_LOGIN_INFO, "");
        // With a live session no broadcast is sent here; mErrorRespone sends ACTION_LOGOUT when
        // the connection reports ERROR_LOGOUT. Without one, it is sent at once.
        if (mProxy != null && isLogin) {
            mProxy.userLoginOut(mAdapter.getProtocol().makeLogoutPacket(), null);
        } else {
            isLogin = false;
            broadcast(new Intent(HoinIOT.ACTION_LOGOUT));
        }
    }

    public boolean isConnect() {
        // Set by onLoginSuccess; cleared by a login failure, by the end of a connection, or by a
        // logout that had no session.
        return isLogin;
    }

    /**
     * Offers the update the last check-in named: flag 0 none, 2 forced, any other optional.
     */
    public void update() {
        String url = SPUtils.getStringValue(this, HoinIOT.KEY_UPDATE_URL);
        String flag = SPUtils.getStringValue(this, HoinIOT.KEY_UPDATE_FLAG);
        // Example: flag "2" shows a forced update and "1" an optional one; "0", an empty flag or
        // an empty URL shows nothing.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(flag) && !"0".equals(flag)) {
            UpdateManger.getInstance(this).show("2".equals(flag), url);
        }
    }

    private void broadcast(Intent intent) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
