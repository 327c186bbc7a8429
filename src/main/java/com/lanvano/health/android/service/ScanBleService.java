/*
 * Receives the results of a background Bluetooth LE scan delivered as start intents, and connects
 * to the first device found through BraceletManager. On Android O and later it first promotes
 * itself to a foreground service. For any intent that has an action, onStartCommand stops the scan
 * and reads the error code and result list that BluetoothLeScanner places in the extras. It stores
 * the first result's device in the device field, which connetBle then connects.
 */
package com.lanvano.health.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.List;

public class ScanBleService extends Service {

    private final String TAG = "ScanBleService";
    /**
     * Holds the device from the latest scan result; it stays null until onStartCommand receives
     * one.
     */
    private BluetoothDevice device;

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLogger.d(TAG,"receive ScanBleService onCreate");

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "channel_id_1";

            //以下方法设置channel的名称版本升级时很方便
            CharSequence imporantName = "channel_name_1";

            int imporantLevel = NotificationManager.IMPORTANCE_HIGH;

            //必填参数
            NotificationChannel notificationChannel = new NotificationChannel
                    (channelId,imporantName,imporantLevel);

            //需要什么属性才填什么属性
            mNotificationManager.createNotificationChannel(notificationChannel);

            Notification notification =
                    new NotificationCompat.Builder(getApplicationContext(),
                            "channel_id_1").build();

            // Foreground id 110 differs from MainService's id 1, so the two notifications do not
            // replace each other.
            startForeground(110,notification);//id：110随便写的
        }
        connetBle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG,"receive ScanBleService onStartCommand");
        // Intents without an action return here without stopping the scan.
        if(intent ==null||intent.getAction()==null){
            return super.onStartCommand(intent, flags, startId);
        }

        Scanner.getInstance().stopScan26();//停止扫描
        //8.0后  app在后台，需要在广播接收中重写扫描方法，扫描到设备后，接着停止扫描。让app在后台响应而跳出到前端

        int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        int callBackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        //注意点：onScanFailed、onBatchScanResults这些方法的回调，在前台或扫描到蓝牙已连接时不会回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && errorCode == -1) {
            List<ScanResult> results = (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (results != null) {
                // Only the first result is used; the loop breaks after connecting to it.
                for (ScanResult result : results) {
                    device = result.getDevice();
                    connetBle();
                    DebugLogger.i(TAG,"device address "+device.getAddress());
                    break;
                }
            }
        }
        // The base implementation returns START_STICKY, so the system may restart the service with
        // a null intent, which the early check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    private void connetBle() {
        if(device != null){
            BraceletManager.getManager().connect(device);
            DebugLogger.i(TAG,"connect device "+device.getAddress());
        }
    }
}
