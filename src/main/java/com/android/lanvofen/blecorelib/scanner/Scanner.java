/*
 * Runs BLE scans through one process-wide instance and hands matching devices to a listener. The
 * constructor picks, once, a ScanCallback for API 21 and up or a legacy LeScanCallback below it.
 * startScan stores the listener and filter, checks the adapter and callback, and starts scanning
 * with that callback, which stopScan must pass back. Each advertisement goes to
 * bluettothDeviceChange, which wraps it and runs filter and listener on a ten-thread pool.
 * startScan26 and stopScan26 form a separate API 26+ path that scans for one MAC address and
 * delivers results to a foreground service through a PendingIntent.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：提供蓝牙扫描的工具类
 */
public class Scanner {
    private final String TAG = "BLEScanner";
    /**
     * Lazily created by getInstance and never reset, so the callback built in the constructor
     * lasts for the process.
     */
    private static Scanner instance;
    /**
     * Replaced by each startScan call and read by the scan callbacks and pool tasks, so a later
     * startScan also receives results still queued from the earlier scan.
     */
    OnScannerDeviceListener listener;
    // 用于过滤蓝牙的一些条件
    private BluetoothDeviceFilter filter;
    // 线程池，用于蓝牙过滤
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    /**
     * Typed as Object because it holds a ScanCallback or a LeScanCallback depending on the SDK
     * level. startScan and stopScan check the type again before casting, and a scan can only be
     * stopped with this same instance.
     */
    Object callback;

    private Scanner() {
        if (isSDKMax21()) {

            // Called for each advertisement seen. The already parsed platform ScanRecord is passed
            // on, which is the type compareUUID expects on this API level.
            callback = new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    DebugLogger.d(TAG, "onScanResult   callbackType=" + callbackType + "  address=" + result.getDevice().getAddress() + "  name=" + result.getDevice().getName());
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    DebugLogger.d(TAG, "onScanResult rssi=" + rssi);
                    android.bluetooth.le.ScanRecord scanRecord = result.getScanRecord();
                    // Display the advertising record
                    DebugLogger.d(TAG, "Record advertise flags: 0x" +
                            Integer.toHexString(scanRecord.getAdvertiseFlags()));
                    DebugLogger.d(TAG, "Record Tx power level: " +
                            scanRecord.getTxPowerLevel());
                    DebugLogger.d(TAG, "Record device name: " + scanRecord.getDeviceName());
                    DebugLogger.d(TAG, "Record service UUIDs: " +
                            scanRecord.getServiceUuids());
                    DebugLogger.d(TAG, "Record service data: " +
                            scanRecord.getServiceData());
                    bluettothDeviceChange(device, scanRecord, rssi);
                }
            };
        } else {
            callback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice dev, int rssi, byte[] buf) {
                    DebugLogger.d(TAG, "onLeScan   rssi=" + rssi + "  address=" + dev.getAddress() + "  name=" + dev.getName());

                    // The legacy callback gives only raw advertisement bytes, so they are parsed
                    // into the library's ScanRecord, the type compareUUID expects below API 21.
                    ScanRecord scanRecord = ScanRecord.parseFromBytes(buf);
                    bluettothDeviceChange(dev, scanRecord, rssi);
                }
            };
        }
    }

    /**
     * The first caller creates the instance, and the callback type is fixed from the SDK level at
     * that moment.
     */
    public static Scanner getInstance() {
        if (instance == null) {
            instance = new Scanner();
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 无条件的BLE扫描
     *
     * @return 0 开始扫描
     * 1 BluetoothAdapter is null
     * 2 ble callback is null
     * 3 ble callback is not instanceof ScanCallback
     * 4 ble callback is not instanceof BluetoothAdapter.LeScanCallback
     * 5  BluetoothAdapter unEnabled
     */
    public int startScan(OnScannerDeviceListener listener) {
        // A null filter makes bluettothDeviceChange forward every device.
        return startScan(null, listener);
    }

    /**
     * Returns 0 when started, 1 with no adapter, 5 when the adapter is off or has no LE scanner,
     * and 2 to 4 when the callback is missing or of the wrong type. Listener and filter are stored
     * before any check, so they stay set even when starting fails.
     */
    public int startScan(BluetoothDeviceFilter filter, OnScannerDeviceListener listener) {
        this.listener = listener;
        this.filter = filter;
        int result = 0;
        String errorString = "";
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            result = 1;
            errorString = "BluetoothAdapter is null";
            DebugLogger.e(TAG, errorString);
            if (listener != null)
                listener.onScanFailure(errorString);
            return result;
        }
        //蓝牙没打开的话不能开始扫描
        if (!mBluetoothAdapter.isEnabled()) {
            if (listener != null)
                listener.onScanFailure("BluetoothAdapter unEnabled");
            // Checked before the callback, so a disabled adapter yields 5 rather than a callback
            // error.
            return 5;
        }
        if (callback == null) {
            result = 2;
            errorString = "ble callback is null";
            DebugLogger.e(TAG, errorString);
            if (listener != null)
                listener.onScanFailure(errorString);
            return result;
        }
        if (isSDKMax21()) {

            if (!(callback instanceof ScanCallback)) {
                result = 3;
                errorString = "ble callback is not instanceof ScanCallback";
                DebugLogger.e(TAG, errorString);
                if (listener != null)
                    listener.onScanFailure(errorString);
                return result;
            }
            // getBluetoothLeScanner returns null while Bluetooth is off, which this second check
            // catches; it also yields 5.
            if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                errorString = "BluetoothLeScanner is null";
                DebugLogger.e(TAG, errorString);
                result = 5;
                return result;
            }
            DebugLogger.d(TAG, "startScan---->");
            // Null filters report every advertisement, leaving selection to the
            // BluetoothDeviceFilter. Low-latency mode gives the fastest results.
            mBluetoothAdapter.getBluetoothLeScanner().startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), (ScanCallback) callback);
        } else {
            if (!(callback instanceof BluetoothAdapter.LeScanCallback)) {
                result = 4;
                errorString = "ble callback is not instanceof BluetoothAdapter.LeScanCallback";
                DebugLogger.e(TAG, errorString);
                if (listener != null)
                    listener.onScanFailure(errorString);
                return result;
            }
            // The legacy API takes no settings, and results arrive in onLeScan above.
            mBluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) callback);
        }

        // SCANNING is reported only after the scan call has been made on either path.
        if (listener != null) {
            listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.SCANNING);
        }
        return result;
    }

    /**
     * 停止扫描
     */
    public int stopScan() {
        // SCANS_COMPLETION is sent before any check, so the listener hears it even when stopping
        // returns an error code.
        if (listener != null) {
            listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.SCANS_COMPLETION);
        }
        int result = 0;
        String errorString = "";
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            result = 1;
            errorString = "BluetoothAdapter is null";
            DebugLogger.e(TAG, errorString);
            return result;
        }
        if (callback == null) {
            result = 2;
            errorString = "ble callback is null";
            DebugLogger.e(TAG, errorString);
            return result;
        }
        // Exceptions thrown while stopping are caught below without being reported, and result
        // stays 0 in that case.
        try {
            if (isSDKMax21()) {
                if (!(callback instanceof ScanCallback)) {
                    result = 3;
                    errorString = "ble callback is not instanceof ScanCallback";
                    DebugLogger.e(TAG, errorString);
                    return result;
                }
                // Must be the same ScanCallback passed to startScan, which is why callback is
                // built once and kept.
                mBluetoothAdapter.getBluetoothLeScanner().stopScan((ScanCallback) callback);
            } else {
                if (!(callback instanceof BluetoothAdapter.LeScanCallback)) {
                    result = 4;
                    errorString = "ble callback is not instanceof BluetoothAdapter.LeScanCallback";
                    DebugLogger.e(TAG, errorString);
                    return result;
                }
                mBluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) callback);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断当前手机版本是否为LOLLIPOP以上
     *
     * @return true表示版本为LOLLIPOP以上
     */
    private boolean isSDKMax21() {
        // API 21 is Lollipop, the level that brought BluetoothLeScanner and ScanCallback.
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        }
        return false;
    }

    /**
     * 蓝牙设备查询到之后的处理
     */
    private void bluettothDeviceChange(final BluetoothDevice device, final Object deviceString, int rssi) {
        // Only a null device is dropped here. The rest of the work is handed to the pool so the
        // scan callback returns at once.
        if (device == null) {
            return;
        }
        final ExtendedBluetoothDevice item =
                new ExtendedBluetoothDevice(device, rssi, deviceString, false);

        // Each result becomes its own task on the fixed pool of ten threads, so accept and
        // onScanResult may run at the same time for different devices. filter and listener are
        // read when the task runs, not when the result arrived.
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                DebugLogger.d("locke", "filter name:" + String.valueOf(device) != null && device.getName() + "  mac:" + String.valueOf(device) != null ? device.getAddress() : "");
                //添加过滤器，过滤自己想要的设备
                if (filter != null) {
                    // A rejected device is dropped without notice. A device is reported again for
                    // each advertisement, since nothing here removes repeats.
                    boolean accept = filter.accept(item);
                    if (!accept) {
                        return;
                    }
                }
                DebugLogger.d("locke", "name:" + device.getName() + "  mac:" + device.getAddress());
                if (listener != null) {
                    listener.onScanResult(item);
                }
            }
        });

    }

    /**
     * Kept from startScan26 so stopScan26 can stop the same pending-intent scan. It stays null
     * until startScan26 has run on API 26 or later.
     */
    private PendingIntent callbackIntent;

    /**
     * 适配Android 8.0以上的指定扫描
     *
     * @param macAddress
     */
    public void startScan26(Context context, String macAddress) {
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            String errorString = "BluetoothAdapter is null";
            DebugLogger.e(TAG, errorString);
            if (listener != null)
                listener.onScanFailure(errorString);
            return;
        }
        //蓝牙没打开的话不能开始扫描
        if (!mBluetoothAdapter.isEnabled()) {
            if (listener != null)
                listener.onScanFailure("BluetoothAdapter unEnabled");
            return;
        }
        // Below API 26 nothing is started and no failure is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DebugLogger.d(TAG, "startScan26 >>>>>");
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            // setDeviceAddress throws IllegalArgumentException unless macAddress is a valid
            // upper-case, colon-separated MAC address.
            builder.setDeviceAddress(macAddress);
            ScanFilter scanFilter = builder.build();
            scanFilters.add(scanFilter);
            ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder();
            scanSettingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // Aggressive matching reports a device after fewer sightings, and ALL_MATCHES delivers
            // every matching advertisement rather than only first-match or lost events.
            scanSettingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            scanSettingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            // Restricts results to legacy advertisements.
            scanSettingBuilder.setLegacy(true);
            ScanSettings scanSettings = scanSettingBuilder.build();

            // The intent targets only this app's own package. FLAG_UPDATE_CURRENT with the fixed
            // request code 1 makes repeated calls reuse one PendingIntent.
            Intent intent = new Intent("com.hoin.receiver.ScanBleService").setPackage(context.getPackageName());
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The scanner adds the results to this intent as extras, so it must stay mutable.
                pendingFlags |= PendingIntent.FLAG_MUTABLE;
            }
            // Results go to a foreground service started with this intent, not to the listener or
            // filter, and that service has to call startForeground.
            callbackIntent = PendingIntent.getForegroundService(context, 1, intent, pendingFlags);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, scanSettings, callbackIntent);
        }
    }

    public void stopScan26() {
        // There is nothing to stop unless startScan26 created an intent.
        if (callbackIntent == null) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            String errorString = "BluetoothAdapter is null";
            DebugLogger.e(TAG, errorString);
            if (listener != null)
                listener.onScanFailure(errorString);
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;
                if (bluetoothLeScanner == null) {
                    return;
                }
                // Stops the scan tied to the same PendingIntent, and any exception is only
                // printed.
                bluetoothLeScanner.stopScan(callbackIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
