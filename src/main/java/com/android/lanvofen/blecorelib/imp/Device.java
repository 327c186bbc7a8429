/*
 * Keeps one process-wide BLE connection to a single device and turns GATT events into calls on the
 * inherited command handler and its Callbacks. A connect by address either scans first (then
 * onScanResult calls connectGatt) or goes straight to connectGatt, and every connection uses the
 * one mGattCallback. Once connected, services are discovered, a command sender class is picked by
 * matching a configured service UUID and built by reflection, and then Callbacks hear that the
 * device is connected. After a drop that the user did not ask for, reconnects run from the
 * callback and from a main-looper handler loop. The state they share is mConnState, bluetoothGatt,
 * deviceAddr and the static BLEService.UserDisconnectedFlag.
 */
package com.android.lanvofen.blecorelib.imp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.lanvofen.blecorelib.DeviceControl;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.config.Config;
import com.android.lanvofen.blecorelib.dfu.DfuUpdate;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.ContextUtil;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

public class Device extends CmdHandler implements DeviceControl<CmdCallback>, OnScannerDeviceListener {

    /**
     * Error text passed to Callbacks.onError when a descriptor write fails with a status other
     * than insufficient authentication.
     */
    private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
    private Object mLock = new Object();
    /**
     * Message codes for handler_: the first makes it call disConnectBLE, the second runs one step
     * of the reconnect loop.
     */
    private final int MSG_DISCOVER_SERVICES_TIMEOUT = 1;
    private final int MSG_RECONNECT = 2;
    /**
     * Delay in milliseconds (32 s) before the first reconnect attempt that disconnect schedules
     * when the user did not ask to disconnect.
     */
    private static final int RECONNECT_TIMEOUT = 32000;

    /**
     * Created on the first getManagerInstance call and reused after that, so a context passed in
     * later calls is ignored.
     */
    private static Device managerInstance = null;
    private Context context;

    /**
     * MAC of the device last targeted, set by connectGatt and connect(String, callback); the
     * reconnect loop reads it, and only disconnect clears it (when the user flag is set).
     */
    private String deviceAddr;
    /**
     * Time of the last connectGatt call; it is reset to 0 on each connection state change, and
     * onScanResult uses it to drop scan results that arrive soon after a connect attempt.
     */
    private long connectTimestamp;


    public String getAddress() {
        return deviceAddr;
    }


    /**
     * Reports the device as not supported, asks the GATT to disconnect without closing it, then
     * removes the bond for deviceAddr, or for the GATT's own device when deviceAddr is empty.
     */
    public void disConnectBLE() {
        Callbacks.onDeviceNotSupported();
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
        String mac = deviceAddr;
        if (TextUtils.isEmpty(mac) && bluetoothGatt != null) {
            mac = bluetoothGatt.getDevice().getAddress();
        }
        ContextUtil.removeBond(mac);
    }


    public static Device getManagerInstance(Context context) {
        if (managerInstance == null) {
            managerInstance = new Device(context);
        }
        return managerInstance;
    }

    /**
     * Last device handed to connectGatt; GetConnectedDevice returns it whether or not the
     * connection has finished.
     */
    private BluetoothDevice DeviceToConnect;

    public BluetoothDevice getDeviceToConnect() {
        return DeviceToConnect;
    }

    public void setDeviceToConnect(BluetoothDevice DeviceToConnect) {
        this.DeviceToConnect = DeviceToConnect;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }


    /**
     * Bound to the main looper, so timeout and reconnect messages run on the main thread whichever
     * thread posted them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DebugLogger.i(TAG, "msg == " + msg);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISCOVER_SERVICES_TIMEOUT:
                    //没有发现service,
                    disConnectBLE();
                    DebugLogger.e(TAG, "not discovered service uuid");
                    break;
                case MSG_RECONNECT:
                    {
                        // Each message calls connect(deviceAddr), which starts a scan, and then
                        // reposts itself after getReconnectTimeout; once the state is connected,
                        // the pending messages are removed and the loop stops.
                        if (mConnState != BluetoothProfile.STATE_CONNECTED) {
                            connect(deviceAddr);
                            handler_.sendEmptyMessageDelayed(MSG_RECONNECT, getReconnectTimeout());
                        } else {
                            handler_.removeMessages(MSG_RECONNECT);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Private so that instances come only from getManagerInstance; the adapter is read from the
     * system BluetoothManager once here.
     */
    private Device(Context mContext) {
        super();
        setContext(mContext);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Plays the default notification ringtone; any exception is logged and swallowed, and a null
     * context does nothing.
     */
    private void playNotification(Context mContext) {
        DebugLogger.d(TAG, "playNotification");
        if (mContext != null) {
            try {
                Ringtone ringtone = getNotification(mContext);
                if (ringtone != null) {
                    ringtone.play();
                }
            } catch (Exception e) {
                DebugLogger.e(TAG, "playNotification");
            }
        }
    }


    private Ringtone getNotification(Context mContext) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return RingtoneManager.getRingtone(mContext, notification);
    }

    /**
     * Ignores the passed callback, because connectGatt always uses mGattCallback. Clearing the
     * user flag means a later drop leads to an automatic reconnect.
     */
    @Override
    public void connect(BluetoothDevice device, BluetoothGattCallback mGattCallback) {
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }

        handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
        BLEService.UserDisconnectedFlag = false;

        if (context != null) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                connectGatt(device, false);

            } else {
                bluetoothGatt = null;
            }
        }

    }

    @Override
    public void connect(String deviceAddr, BluetoothGattCallback mGattCallback) {
        // Rejects an empty address and two fixed placeholder strings; Android's getRemoteDevice
        // throws IllegalArgumentException for a malformed MAC.
        if (TextUtils.isEmpty(deviceAddr) || "00:00".equals(deviceAddr) || "00:00:00:00".equals(deviceAddr)) {
            return;
        }

        handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
        BLEService.UserDisconnectedFlag = false;
        this.deviceAddr = deviceAddr;
        connectGatt(mBluetoothAdapter.getRemoteDevice(deviceAddr), false);
    }

    /**
     * Does not open a GATT itself: below API 26 it scans with a MAC filter and passes this class
     * as listener, so the match comes back through onScanResult; on API 26 and later it hands the
     * address to startScan26. With the adapter off or null it closes the GATT instead, and
     * exceptions are only printed.
     */
    public void connect(String deviceAddr) {
        try {
            if (!TextUtils.isEmpty(deviceAddr)) {

                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (context != null) {
                        if (mBluetoothAdapter.isEnabled()) {
                            DebugLogger.d(TAG, "connect DeviceToConnect=" + DeviceToConnect);
                            if (Build.VERSION.SDK_INT < 26) {
                                Scanner.getInstance().startScan(new BluetoothDeviceFilter() {
                                    @Override
                                    public boolean accept(ExtendedBluetoothDevice bluetoothDevice) {
                                        return compareMac(bluetoothDevice, deviceAddr);
                                    }
                                }, this);
                            } else {
                                Scanner.getInstance().startScan26(context, deviceAddr);
                            }
                        }
                        DebugLogger.d(TAG, "connect bluetoothGatt=" + bluetoothGatt);
                    }
                } else {
                    closeBluetoothGatt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false without scheduling while DfuUpdate.getDfuUpdate() returns an instance or no
     * address is known. Otherwise it replaces any pending reconnect message with one 5000 ms away
     * and returns true.
     */
    public boolean reConnect() {
        DfuUpdate update = DfuUpdate.getDfuUpdate();
        if (update != null) {
            return false;
        }
        if (!TextUtils.isEmpty(deviceAddr)) {
            handler_.removeMessages(MSG_RECONNECT);
            handler_.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
            return true;
        }
        return false;
    }

    /**
     * True for exactly one hard-coded Build.MODEL value, false otherwise; the model is logged.
     */
    private boolean readPhoneModel() {
        String model = android.os.Build.MODEL;
        Log.e("Device", "model:" + model);

        if ("HUAWEI MLA-AL10".equals(model)) {
            return true;
        }

        return false;
    }

    /**
     * Both branches give 32000 ms, so every model currently waits the same time between reconnect
     * attempts.
     */
    private int getReconnectTimeout() {
        String model = Build.MODEL;
        if ("OPPO R9s".equals(model) || "HUAWEI MLA-AL10".equals(model)) {
            return 32 * 1000;
        }
        return RECONNECT_TIMEOUT;
    }

    /**
     * Pads with leading zeros up to len, e.g. ("1A", 4) inserts zeros for i=3 and i=2, giving
     * "001A"; a longer string keeps its last 8 characters whatever len is, e.g. ("123456789AB", 4)
     * gives "456789AB".
     */
    private String formatString(String format, int len) {
        StringBuffer _strRet = new StringBuffer(format);
        int _nLenNew = format.length();

        if (_nLenNew <= len) {
            for (int i = len - 1; i >= _nLenNew; i--) {
                _strRet.insert(0, '0');
            }
        } else if (_nLenNew > len) {
            _strRet.delete(0, _nLenNew);

            for (int i = _nLenNew - 8; i < _nLenNew; i++) {
                _strRet.append(format.charAt(i));
            }
        }

        return _strRet.toString();
    }


    @Override
    public BluetoothGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * Setting the state to disconnected first makes the later STATE_DISCONNECTED callback return
     * early as a duplicate, so this path, not the callback, decides about reconnecting. The MAC is
     * captured before deviceAddr may be cleared, so the bond can still be removed. When the user
     * did not ask, MSG_RECONNECT is scheduled after 32 s; when the user did, the address is
     * forgotten and the bond removed.
     */
    @Override
    public void disconnect() {
        DebugLogger.d(TAG, "Disconnecting device UserDisconnectedFlag=" + BLEService.UserDisconnectedFlag);
        mConnState = BluetoothProfile.STATE_DISCONNECTED;
        String mac = deviceAddr;
        if (TextUtils.isEmpty(mac) && bluetoothGatt != null) {
            mac = bluetoothGatt.getDevice().getAddress();
        }
        if (BLEService.UserDisconnectedFlag) {
            deviceAddr = null;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        closeBluetoothGatt();
        Callbacks.onDeviceDisconnected();
        handler_.removeMessages(MSG_RECONNECT);

        if (!BLEService.UserDisconnectedFlag) {
            handler_.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_TIMEOUT);
        } else {
            ContextUtil.removeBond(mac);
        }
    }

    BluetoothAdapter mBluetoothAdapter;

    /**
     * Hex dump with a trailing comma, e.g. {0x0A, (byte) 0xFF} gives "0A,FF,"; masking with 0xFF
     * stops negative bytes from printing as FFFFFFxx.
     */
    public static String debug(byte[] data) {
        StringBuilder sb = new StringBuilder();

        for (byte value : data) {
            sb.append(String.format("%02X,", value & 0xFF));
        }

        return sb.toString();
    }

    /**
     * The single GATT callback used by every connectGatt call; it routes data events into the
     * inherited onRead, onWrite, onNotify and onDescriptor.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Repeated reports of the same state are dropped; connectGatt sets the state to -1 so
            // that the next real connected or disconnected report always passes.
            if (mConnState == newState) {
                return;
            }
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=" + status + " newState=" + newState);
            // Resetting to 0 makes the 5 s guard in onScanResult pass for any scan result after a
            // state change.
            connectTimestamp = 0;

            clear();

            mConnState = newState;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                DebugLogger.d("onConnectionStateChange", "DeviceControl connected");
                setBluetoothGatt(gatt);
                if (mBluetoothAdapter.isEnabled()) {
                    DebugLogger.d("onConnectionStateChange", "discoverServices");

                    // Service discovery runs only while the adapter is enabled; the result arrives
                    // in onServicesDiscovered.
                    gatt.discoverServices();

                    handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                DebugLogger.d("onConnectionStateChange", "DeviceControl disconnected");
                // A user-requested disconnect uses up the flag and does not reconnect. Any other
                // drop reconnects with autoConnect true, which leaves a pending MSG_RECONNECT in
                // place. On every maker but one it refreshes the GATT cache, and it reports link
                // loss unless BLEService.LINKLOSS is set.
                if (BLEService.UserDisconnectedFlag)
                    BLEService.UserDisconnectedFlag = false;
                else {
                    if (!TextUtils.isEmpty(deviceAddr) && mBluetoothAdapter.isEnabled()) {
                        connectGatt(mBluetoothAdapter.getRemoteDevice(deviceAddr), true);
                    }
                    if (!Build.MANUFACTURER.equals("samsung")) {
                        refreshDeviceCache(gatt);
                    }
                    if (!BLEService.LINKLOSS)
                        Callbacks.onLinklossOccur();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLogger.e("onConnectionStateChange", "onServicesDiscovered success!!!");
                // Any existing DfuUpdate instance is destroyed once services are found.
                DfuUpdate dfuUpdate = DfuUpdate.getDfuUpdate();
                if (dfuUpdate != null) {
                    dfuUpdate.destroy();
                }

                // Pick the command sender class registered for the first matching service UUID
                HashMap<UUID, String> configs = Config.getConfigs();
                // HashMap order is not defined, so when several configured service UUIDs are
                // present, which sender class wins is not fixed. The class needs a public
                // constructor that takes a Device. A reflection failure is printed and leaves
                // cmdSender as it was, and the loop still stops at the first match.
                for (UUID uuid : configs.keySet()) {
                    if (gatt.getService(uuid) == null) continue;
                    handler_.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
                    String value = configs.get(uuid);
                    try {
                        Class<?> classz = Class.forName(value);
                        Constructor<?> cons = classz.getConstructor(Device.class);
                        cons.setAccessible(true);
                        cmdSender = (CmdSend) cons.newInstance(Device.this);
                        Callbacks.setCmdSender(cmdSender);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    break;

                }

                // Runs even when no configured service matched; a failed discovery instead goes
                // through disConnectBLE.
                Callbacks.onDeviceConnected();
            } else {
                DebugLogger.e(TAG, "onServicesDiscovered error!!!");
                disConnectBLE();
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /**
             * 这里要将回调接口传递到CmdHandler 收到读回来的特征进行处理
             */
            Device.this.onRead(characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String msg = "onCharacteristicWrite status:" + status + "  uuid:" + characteristic.getUuid().toString() + "\n" + debug(characteristic.getValue());
            DebugLogger.e(Device.this.TAG, msg);
            // Insufficient authentication keeps the link and only reads the bond state. Any other
            // failure disconnects, which schedules a reconnect unless the user flag is set, and
            // reports the error. onWrite is called in every case.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    final int bondState = gatt.getDevice().getBondState();
                } else {
                    disconnect();
                    Callbacks.onError("ERROR_WRITE_CHARACTERISTIC", status);
                }
            }
            Device.this.onWrite(characteristic, status);
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and indications go straight to the inherited onNotify.
            Device.this.onNotify(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            final String msg = "onDescriptorWrite status:" + status;
            DebugLogger.e(Device.this.TAG, msg);
            // Same failure handling as characteristic writes, and onDescriptor is called in every
            // case.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    final int bondState = gatt.getDevice().getBondState();
                } else {
                    disconnect();
                    Callbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
                    DebugLogger.e(TAG, "Error on writing descriptor (" + status + ")");
                }
            }
            Device.this.onDescriptor(descriptor, status);
        }
    };

    /**
     * Calls the GATT's "refresh" method by reflection to drop cached services; any failure,
     * including a missing method, is ignored.
     */
    protected void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                localMethod.invoke(gatt);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void closeBluetoothGatt() {
        DebugLogger.d("ScanResult111", "start closeBluetoothGatt");
        try {
            if (null != bluetoothGatt) {
                bluetoothGatt.disconnect();
            }
        } catch (Exception e) {
        }
        try {
            if (null != bluetoothGatt) {
                bluetoothGatt.close();
            }
        } catch (Exception e) {
        }
        bluetoothGatt = null;
    }

    @Override
    public void setManagerCallbacks(CmdCallback callbacks) {
        setCallbacks(callbacks);
    }

    @Override
    public void writeCmd(Command command) {
        writeCmd(null, command);
    }

    @Override
    public void writeCmd(Command.Callback callback, Command command) {
        sendCommand(callback, command);
    }

    @Override
    public BluetoothDevice GetConnectedDevice() {
        return getDeviceToConnect();
    }


    /**
     * The scan is stopped on the first result, even a null one. A result that arrives within 5000
     * ms of the last connectGatt call is ignored: with connectTimestamp t and a result at t+3000,
     * 3000 ≤ 5000, so it is dropped. With connectTimestamp at 0 the difference is the whole epoch
     * time, so the result is used.
     */
    @Override
    public void onScanResult(ExtendedBluetoothDevice bean) {
        long timeSan = System.currentTimeMillis() - connectTimestamp;
        DebugLogger.e("onConnectionStateChange", "Device ble connect onScanResult (last connect timeMillis=" + timeSan + ")");
        Scanner.getInstance().stopScan();
        if (bean == null || bean.device == null || (timeSan) <= 5 * 1000) {
            return;
        }
        DebugLogger.e("onConnectionStateChange", "Device ble connect onScanResult address=" + bean.device.getAddress());
        connectGatt(bean.device, false);
    }

    /**
     * Scan failures and scanner status changes are ignored; the reconnect loop simply tries again
     * on its next message.
     */
    @Override
    public void onScanFailure(String errorMsg) {
    }

    @Override
    public void onScannerStatus(ScannerStatus status) {
    }

    /**
     * Does nothing while connected. A manual attempt (autoConnect false) cancels the reconnect
     * loop, while the callback's automatic attempt keeps it running. A GATT already open for the
     * same address is reused through connect(); otherwise the old GATT is closed and a new one
     * opened with mGattCallback.
     */
    private void connectGatt(BluetoothDevice device, boolean autoConnect) {
        if (mConnState == BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        deviceAddr = device.getAddress();
        mConnState = -1;
        if (!autoConnect) {
            handler_.removeMessages(MSG_RECONNECT);
        }
        setDeviceToConnect(device);
        connectTimestamp = System.currentTimeMillis();
        if (bluetoothGatt != null && bluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
            bluetoothGatt.connect();
            DebugLogger.d("onConnectionStateChange", "connect mac=" + deviceAddr + " autoConnect=" + autoConnect);
        } else {
            closeBluetoothGatt();
            bluetoothGatt = device.connectGatt(context, autoConnect, mGattCallback);
            DebugLogger.d("onConnectionStateChange", "connectGatt mac=" + deviceAddr + " autoConnect=" + autoConnect);
        }
    }
}
