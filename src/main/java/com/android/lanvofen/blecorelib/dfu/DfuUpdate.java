/*
 * Runs a firmware update for the bracelet using the Nordic DFU library. The constructor works out
 * the DFU-mode address from the device's working address and registers a progress listener.
 * startDfuMode either writes a DFU-mode command to the connected device or, when it is not
 * connected, scans for the DFU address. A scan hit on the DFU address starts DfuService with the
 * zip at filePath, and a hit on the working address reconnects. The progress listener reports to
 * bleManager's callbacks and calls destroy, which clears the static instance, reconnects, rescans
 * and unregisters the listener.
 */
package com.android.lanvofen.blecorelib.dfu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.lanvofen.blecorelib.bracelet.d3.CmdSender;
import com.android.lanvofen.blecorelib.imp.Command;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;

import java.io.File;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuUpdate implements OnScannerDeviceListener {
    private final String TAG = "DfuUpdate";
    /**
     * Set by each constructor call and cleared in destroy, so getDfuUpdate returns null before any
     * update is created and after one ends.
     */
    private static DfuUpdate mDfuUpdate;
    private Device bleManager;
    private final String TAG_START_DFU_MODE = "tag_dfu_mode";
    /**
     * The working address, filled as a side effect of getDfuAddress; onScanResult and destroy both
     * rely on it.
     */
    private String address;
    private Context context;
    private  String dfuAddress;
    private String filePath;
    /**
     * Keeps startScanBle from starting a second scan. It is cleared when the filter accepts its
     * target, or by startScanDfuAddress.
     */
    private boolean isScanning;
    private CmdSender cmdSender;

    public DfuUpdate(CmdSender cmdSender,String filePath) {
        mDfuUpdate = DfuUpdate.this;
        this.cmdSender = cmdSender;
        this.bleManager = cmdSender.bleManager;
        this.filePath = filePath;
        // Must run before anything reads address, because getDfuAddress is what sets that field.
        this.dfuAddress = getDfuAddress();
        context = bleManager.getContext();
        // This listener is unregistered only in destroy.
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressCallback);
    }

    public static DfuUpdate getDfuUpdate() {
        return mDfuUpdate;
    }


    public void startDfuMode() {
        if (BraceletManager.getManager().isConnected()) {
            Command command = Command.newInstance();
            command.serviceUUID = CmdSender.SERVICE_UUID;
            command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
            command.type = Command.CommandType.WRITE;
            command.tag = TAG_START_DFU_MODE;
            command.data = cmdSender.getDfuModeBytes(true);
            bleManager.sendCommand(null, command);
        } else {
            // 重新连接搜索到Ota设备
            startScanBle(dfuAddress);
        }
    }


    @Override
    public void onScannerStatus(ScannerStatus status) {

    }

    @Override
    public void onScanResult(ExtendedBluetoothDevice bluetoothDevice) {
        Log.d(TAG,"onScanSuccess");
        // Results are matched against both addresses. The DFU address starts the transfer, while
        // the working address (scanned for by destroy) triggers a reconnect.
        if (dfuAddress.equals(bluetoothDevice.address)) {
            // Stops a second transfer from starting while DfuService is already running, for
            // example on a repeated scan result.
            if (isDfuServiceRunning()) return;
            DfuServiceInitiator starter = new DfuServiceInitiator(dfuAddress)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                    .setDeviceName("DfuTarg")
                    .setForceDfu(false)
                    .setForeground(false)
                    .setPacketsReceiptNotificationsEnabled(false)
                    .setKeepBond(false);
            // The same zip is given both as a file URI and as its path.
            starter.setZip(Uri.fromFile(new File(filePath)),filePath);
            starter.start(context, DfuService.class);

        } else if (address.equals(bluetoothDevice.address)) {
                // 发送重连指令
            bleManager.reConnect();
        }
    }

    @Override
    public void onScanFailure(String errorCode) {

    }

    /**
     * 计算Ota地址
     * @return Ota固件对应的地址
     */
    private String getDfuAddress() {
        String otaAddress = null;
        address = bleManager.getAddress();
        if (!TextUtils.isEmpty(address)) {
            // Example: "AA:BB:CC:DD:EE:FF" parses to 0xAABBCCDDEEFF. Adding one gives
            // 0xAABBCCDDEF00, which comes out as "AA:BB:CC:DD:EF:00". For FF:FF:FF:FF:FF:FF the
            // sum has 13 hex digits, no padding is added, and only the first 12 digits are used.
            long addressLong = Long.parseLong(address.replaceAll(":", ""), 16);
            // Ota地址=对应工作地址 + 1
            addressLong++;
            String otaMacHex = Long.toHexString(addressLong);
            int strLen = otaMacHex.length();
            // Long.toHexString drops leading zeros, so 00:11:22:33:44:55 + 1 yields 10 digits.
            // Left-padding restores 12 digits, so the pairs below line up.
            if (strLen < 12) {
                int dval = 12 - strLen;
                for (int i = 0; i < dval; i++) {
                    otaMacHex = "0" + otaMacHex;
                }
            }
            // A fixed locale keeps the upper-casing the same on every device locale.
            otaMacHex = otaMacHex.toUpperCase(Locale.ENGLISH);
            otaAddress = "";
            for (int i = 0; i < 6; i++) {
                otaAddress += otaMacHex.substring(i * 2, i * 2 + 2);
                if (i != 5) {
                    otaAddress += ":";
                }
            }
        }
        // This is null when bleManager reports an empty address.
        return otaAddress;
    }


    /**
     * Clearing the flag first forces a new scan even if an earlier one is still marked as running.
     */
    public void startScanDfuAddress(){
        isScanning = false;
        startScanBle(dfuAddress);
    }

    private void startScanBle(final String address) {
        if (isScanning) {
            Log.d(TAG, "startScanBle isScanning=" + isScanning);
            return;
        }
        // A null or empty target is reported as ERROR with progress 0 rather than scanned for.
        if (TextUtils.isEmpty(address)) {
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 0);
            return;
        }
        Log.d(TAG, "startScanBle address=" + address);
        isScanning = true;
        // On the first matching device, the filter itself stops the scan and clears isScanning, so
        // one match ends the scan. This instance is the listener that receives the results.
        Scanner.getInstance().startScan(new BluetoothDeviceFilter() {
            @Override
            public boolean accept(ExtendedBluetoothDevice bluetoothDevice) {
                boolean isOtaAddress = address.equals(bluetoothDevice.address);
                Log.d(TAG, "startScan address=" + bluetoothDevice.address + " accept=" + isOtaAddress);
                if (isOtaAddress){
                    Scanner.getInstance().stopScan();
                    isScanning = false;
                }
                return isOtaAddress;
            }
        }, DfuUpdate.this);
    }


    /**
     * The abort is first sent to DfuService as a local broadcast carrying ACTION_ABORT, and then
     * the service is stopped outright.
     */
    public void abortDfuUpdate() {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        final Intent abortAction = new Intent(DfuService.BROADCAST_ACTION);
        abortAction.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
        manager.sendBroadcast(abortAction);

        context.stopService(new Intent(context, DfuService.class));
    }

    /**
     * Looks for DfuService by class name among the running services.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }



    /**
     * Only the progress, completion, abort and error events do more than log. Completion, abort
     * and error each end in destroy.
     */
    private DfuProgressListener dfuProgressCallback = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceConnecting :" + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Log.d(TAG, "onDeviceConnected :" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarting :" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Log.d(TAG, "onDfuProcessStarted :" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Log.d(TAG, "onEnablingDfuMode :" + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.d(TAG, "onProgressChanged :" + deviceAddress + " percent :" + percent);
            // The library's percent is passed straight through as OtaMode.PROGRESS.
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.PROGRESS, percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.d(TAG, "onFirmwareValidating :" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnecting :" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnected :" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Log.d(TAG, "onDfuCompleted :" + deviceAddress);
            // Completion is reported as FINISH with 100 before the teardown.
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.FINISH, 100);
            destroy();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Log.d(TAG, "onDfuAborted :" + deviceAddress);
            // An abort is not reported to the callbacks; it only tears down.
            destroy();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Log.d(TAG, "onError :" + deviceAddress + " error :" + error + " errorType :" +
                    errorType + " message :" + message);
            bleManager.getCallbacks().onOtaUpdateReceived(OtaMode.ERROR, 0);
            // On error, ERROR is reported first, then the service is aborted, then the teardown
            // runs.
            abortDfuUpdate();
            destroy();
        }
    };


    public void destroy() {
        mDfuUpdate = null;
        bleManager.reConnect();
        // This scans for the working address, which onScanResult answers with reConnect. If
        // isScanning is still true from an earlier scan, this call returns without scanning.
        startScanBle(address);
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuProgressCallback);

    }


}
