/*
 * Foreground service that, on creation, registers a broadcast receiver, starts HoinIOT auto-login
 * and shows an ongoing notification. The receiver handles HoinIOT check-in, access and login
 * broadcasts plus app-defined actions. It stores the device sn and keeps the static login flag
 * that other code reads through getLoginState. After a check-in the service registers itself as
 * the data listener. onResultSuccess then turns each received OfflineMsg into a logout followed by
 * a "ferace_action_offline" broadcast carrying its content.
 */
package com.lanvano.health.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.RegisterOrForgetActivity;
import com.lanvano.health.android.activity.RepeaterActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;

import java.util.List;

public class MainService extends Service implements ResultListener {
    private static final String TAG = "FeraceService";

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;

    /**
     * While false, every check-in broadcast triggers another login().
     */
    private boolean isCheckInSuccess = false;
    /**
     * Last non-empty sn delivered with ACTION_ACCESS; it is also copied into the UserBean
     * singleton.
     */
    private String mSn;

    /**
     * 状态栏通知ID
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    /**
     * Created on the thread running the service's initialization, the main thread, so
     * handleMessage runs there too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                Intent intent = new Intent(mContext,RegisterOrForgetActivity.class);
                intent.putExtra("registOrForget", 3);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 注册广播监听器
        registerReceivers();

        login();
        startForeground();
    }

    /**
     * 注册广播监听器
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HoinIOT.ACTION_CHECKIN);
        intentFilter.addAction(HoinIOT.ACTION_ACCESS);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        intentFilter.addAction(HoinIOT.ACTION_LOGOUT);
        intentFilter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        intentFilter.addAction("ferace_action_user_info_change");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("ferace_action_ble_bond_state_changed");

        // From API 33 the receiver is registered as not exported, which keeps other apps'
        // broadcasts out; system broadcasts such as Bluetooth state changes still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HoinIOT.ACTION_CHECKIN)) {

                if (!isCheckInSuccess) {
                    login();
                }
                // Runs on every check-in, whether or not login() was called, so this service keeps
                // receiving onResultSuccess data.
                App.mHoinIOT.registerDataChangeListener(MainService.this);
            } else if (action.equals(HoinIOT.ACTION_ACCESS)) {

                String sn = intent.getStringExtra("sn");

                DebugLogger.d(TAG, "----action:" + action);
                DebugLogger.d(TAG, "----sn:" + sn);

                // An empty or missing sn is ignored, and the previous value is kept.
                if (TextUtils.isEmpty(sn)) return;

                mSn = sn;
                UserBean.getInstance().sn = sn;
            } else if (action.equals(HoinIOT.ACTION_LOGIN_SUCC)) { // 登录成功
                // Login success alone does not set isLogSucc; it only requests the user details.
                App.getAPP().getUserDetailInfo();
            } else if (action.equals(HoinIOT.ACTION_LOGIN_FAIL)) {
                isLogSucc = false;
            } else if (action.equals("ferace_action_user_info_change")) {
                // The flag becomes true only when the user-info-change broadcast arrives.
                isLogSucc = true;
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

            }

        }
    };

    /**
     * Static, so the login state can be read through getLoginState without a service instance and
     * outlives a recreated service within the same process.
     */
    static boolean isLogSucc = false;

    public static boolean getLoginState() {
        return isLogSucc;
    }

    public static void setLoginState(boolean state) {
        isLogSucc = state;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 顶层通知,一个通知对象
     */
    private void startForeground() {
        Notification notification = CreateAppNotification().build();
        // The assignment replaces any flags the builder set instead of adding to them.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 创建通知
     */
    private NotificationCompat.Builder CreateAppNotification() {
        if(mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        //添加响应
            PendingIntent pendingintent =
                    PendingIntent.getActivity(this, 0, new Intent(MainService.this, RepeaterActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);

        // Channels exist only from Android O. The id here must equal the one given to the builder
        // below, and ScanBleService creates a channel with the same id.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            String channelId = "channel_id_1";
            CharSequence imporantName = "channel_name_1";
            int imporantLevel = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel
                    (channelId,imporantName,imporantLevel);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        //系统中可以一个应用拥有多个通道，一个通道对应一个通道ID，每个通道的名称和重要性可以不同，避免影响到其他通道。
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),"channel_id_1");
        mBuilder.setContentTitle(MainService.this.getResources().getString(org.litepal.R.string.app_name)).setContentText(getResources().getString(R.string.application_state))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(App.getAPP()
                        .getResources(), R.mipmap.ic_launcher)).setContentIntent(pendingintent);
        return mBuilder;
    }

    private void login() {
        App.mHoinIOT.autoLogin();
    }

    @Override
    public void onResultSuccess(List<ReciveMsg> data) {
        // Only OfflineMsg entries are acted on; null entries and other message types are skipped.
        if (data != null && !data.isEmpty()) {
            for (ReciveMsg msg : data) {
                if (msg != null) {
                    if (msg instanceof OfflineMsg) {
                        if (App.mHoinIOT != null) {
                            // logout() is requested before the offline broadcast is sent for each
                            // OfflineMsg.
                            App.mHoinIOT.logout();
                        }
                        OfflineMsg om = (OfflineMsg) msg;
                        Intent intent = new Intent("ferace_action_offline");
                        intent.putExtra("content", om.content);
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        } else {
            DebugLogger.e(TAG, "data is Empty!!!");
        }
    }

    @Override
    public void onResultFeilad(String errorInfo) {

    }
}
