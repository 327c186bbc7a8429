/*
 * Runs the app's main screen. It hosts four tab fragments and a home dashboard, connects to a
 * paired BLE device, and turns the device's callbacks into stored rows, upload jobs and on-screen
 * values. onCreate registers the device callbacks and EventBus, starts auto-connect, asks for
 * permissions and runs the privacy and profile steps. When a connect event arrives, a bind command
 * is sent and retried every 15 s until bonding is confirmed. A successful bind then triggers the
 * settings reads, a data sync and a server configuration query that decides which dashboard tiles
 * appear. Incoming readings are upserted through LitePal, queued on DataUploader when new, and
 * echoed to tiles, fragments and app broadcasts. One BroadcastReceiver handles Bluetooth state,
 * bond changes and the app's own actions.
 */
package com.lanvano.health.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.SportOverData;
import com.android.lanvofen.blecorelib.bean.SportResultState;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.bean.SprotProcessBean;
import com.android.lanvofen.blecorelib.bean.TemperatureBean;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.CallStatusMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.MusicControlMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.android.lanvofen.blecorelib.mode.SportsState;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.DeviceFragment;
import com.lanvano.health.android.HomeFragment;
import com.lanvano.health.android.MineFragment;
import com.lanvano.health.android.SportFragment;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvano.health.android.music.MusicControlManager;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.notice.CallService;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.protocol.model.BloodOxygenModel;
import com.lanvano.health.android.protocol.model.BloodPressureModel;
import com.lanvano.health.android.protocol.model.HeartRateModel;
import com.lanvano.health.android.protocol.model.SleepModel;
import com.lanvano.health.android.protocol.model.SportsResultModel;
import com.lanvano.health.android.protocol.model.StepModel;
import com.lanvano.health.android.service.DataUploader;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.update.AppUpdater;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvano.health.android.view.HomeItemView;
import com.lanvano.health.android.view.MainTabView;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * Registers itself with BraceletManager under strings that match the names of its public callback
 * methods, so those strings and the method names have to stay in step when either is changed.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainTabView.OnTabChangeListener{
    private final int REQUEST_PRIVACY_POLICY = 110;
    /**
     * Used for the unknown-app-sources settings screen opened by requstPermissions;
     * onActivityResult has no branch for it, so returning from that screen starts nothing here.
     */
    private final int REQUEST_MANAGE_UNKNOWN_APP_SOURCES = 111;

    private ImageView btnRun;
    private View btnShare;
    private TextView tvBattery;

    private HomeItemView hvBattery;
    private HomeItemView hvSleep;
    private HomeItemView hvHeartrate;
    private HomeItemView hvClock;
    private HomeItemView hvMsg;
    private HomeItemView hvBloodP;
    private HomeItemView hvBloodO;
    private HomeItemView hvTemp;

    private CircleProgressBar stepProgress;
    private TextView tvStep;
    private TextView tvStepProgress;
    private TextView tvDistance;
    private TextView tvCalorie;

    private TextView tvSportDistance;
    private TextView tvSportDuration;
    private TextView tvSportTime;
    private TextView tvSportType;
    private TextView tvSportCal;

    private TextView tvTarget;
    /**
     * Read once in onCreate from the "key_privacy_policy" setting; startNoticeServices uses it to
     * decide whether to check notification access right away.
     */
    private boolean isAgree;
    /**
     * Set once the profile-completion screen has been launched, so completeMaterial opens it at
     * most once per activity instance.
     */
    private boolean isCompleteMaterial;
    /**
     * Last mode actually sent to the device; syncBraceletData reads it to decide whether a CLOSE
     * request is forwarded.
     */
    private SyncDataMode mSyncMode;
    /**
     * HH:mm text of the last finished sync, set by onSyncStatusReceived and passed to
     * DeviceSettingsActivity as "sync_time".
     */
    private String syncTimes;

    private final int MSG_BIND_DEVICE = 1;
    private final int MSG_REFRESH_TIMEOUT = 2;
    /**
     * Created while the activity is constructed, so its messages run on the main thread and may
     * touch views. Code 0 is the 120 s connect timeout posted by initConnectStatus, and
     * MSG_BIND_DEVICE is the 15 s bind retry posted by sendBindCmd.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // connecting timed out
                if (!BraceletManager.getManager().isConnected() && !isFinishing()) {
                    // The label is changed only if the link is still down and the activity is
                    // alive; a connection made in the meantime keeps its own text.
                    hvBattery.setValue(getResources().getString(R.string.disconnected));
                }
            } else if (msg.what == MSG_BIND_DEVICE) {
                // bind was not confirmed in time, send it again
                if (BraceletManager.getManager().isConnected() && !BraceletManager.getManager().isBonded()) {
                    // sendBindCmd posts MSG_BIND_DEVICE again, so this forms a retry loop every 15
                    // s that ends once the device reports bonded or the link drops.
                    sendBindCmd();
                }
            }
        }
    };

    /**
     * When received, mReceiver refreshes the connection tile and resets the home header's step
     * summary.
     */
    public static final String ACTION_UNBIND_DEVICE = "com.android.lanvofen.action.UNBIND";

    /**
     * Parses the "yyyy-MM-dd" date strings that come with device records; getDate and the calendar
     * fields stored with each row depend on this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Private action fired by the exact alarm set in startAlarm; mReceiver answers it by running
     * initClock, which shows and schedules the next alarm.
     */
    private final String ACTION_CLOCK_CLEAN = "com.android.lanvofen.action.CLOCK_CLEAN";
    protected FragmentManager mFragmentManager;

    private final int REQUEST_CODE_PRERMISSION = 1;
    /**
     * hasCompletePhoneAuth checks the whole list, and requstPermissions asks for the whole list at
     * once whenever any entry is missing.
     */
    private String[] authComArr = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN", "android.permission.INTERNET",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.VIBRATE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", "android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG",
            "android.permission.CALL_PHONE", "android.permission.CAMERA"};

    /**
     * Stops at the first permission that is not granted, so one missing entry is enough to return
     * false.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On API 23 and later, permissions are checked at run time. If any is missing, the request is
     * made and the method returns, and startNoticeServices runs later from
     * onRequestPermissionsResult. Below 23 it goes straight to startNoticeServices.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            try {
                // canRequestPackageInstalls exists from API 26, so the settings screen for
                // installing unknown apps is offered only there and only when that right is
                // missing.
                if (Build.VERSION.SDK_INT >= 26) {
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                        startActivityForResult(intent, REQUEST_MANAGE_UNKNOWN_APP_SOURCES);
                    }
                }
            } catch (Exception e) {
                // A failure to open the settings screen is only logged, so the permission request
                // below still runs.
                e.printStackTrace();
            }
            if (!hasCompletePhoneAuth()) {
                requestPermissions(authComArr, REQUEST_CODE_PRERMISSION);
                return;
            }
        }
        startNoticeServices();
    }

    /**
     * startNoticeServices runs whatever the user granted. READ_PHONE_STATE is checked on its own
     * because the IoT device-id login and the analytics setup run only once it is granted; request
     * code 666 is passed on to AppUpdater unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PRERMISSION) {
            startNoticeServices();
            for (int i=0;i<permissions.length;i++){
                if(permissions[i].equals("android.permission.READ_PHONE_STATE")){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        App.mHoinIOT.loginByDeviceId();
                        App.initUMConfigure(getApplicationContext());
                        CommCenterLog.e(TAG,"PERMISSION_GRANTED READ_PHONE_STATE");
                    }
                }

            }
        } else if (requestCode == 666) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returning from the privacy screen triggers the profile check and the notification-access
     * check whatever the result code. completeMaterial rereads the stored consent, so a user who
     * declined is stopped there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_PRIVACY_POLICY) {
            completeMaterial();
            checkNotification();
        }
    }

    /**
     * The order matters: BraceletManager.init runs before any getManager call, and EventBus
     * registers before auto-connect starts so early connect events are not missed. The views must
     * be found before initConnectStatus and searchSportData write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarHeight();

        mFragmentManager = getSupportFragmentManager();

        mHomeFragment = HomeFragment.newInstance();
        mMineFragment = MineFragment.newInstance();
        mSportFragment = SportFragment.newInstance();
        mDeviceFragment = DeviceFragment.newInstance();
        // mContent is still null here, so switchContent takes its add-only branch and the home
        // fragment becomes the first visible tab.
        switchContent(mHomeFragment);

        BraceletManager.init(getApplicationContext());
        initLocalData.initConfigData();
        EventBus.getDefault().register(this);

        hvBattery = (HomeItemView) findViewById(R.id.battery_hv);
        hvSleep = (HomeItemView) findViewById(R.id.sleep_hv);
        hvHeartrate = (HomeItemView) findViewById(R.id.heartrate_hv);
        hvClock = (HomeItemView) findViewById(R.id.clock_hv);
        hvMsg = (HomeItemView) findViewById(R.id.app_push_hv);
        hvBloodP = (HomeItemView) findViewById(R.id.blood_p_hv);
        hvBloodO = (HomeItemView) findViewById(R.id.blood_o_hv);
        hvTemp = (HomeItemView) findViewById(R.id.temp_hv);

        tvStep = (TextView) findViewById(R.id.step_tv);
        tvStepProgress = (TextView) findViewById(R.id.step_progress_tv);
        tvDistance = (TextView) findViewById(R.id.tv_distance_value);
        tvCalorie = (TextView) findViewById(R.id.tv_calorie_value);
        btnShare = findViewById(R.id.iv_share);
        btnShare.setOnClickListener(this);

        stepProgress = (CircleProgressBar) findViewById(R.id.step_progress);
        tvTarget = (TextView) findViewById(R.id.tv_target_value);

        btnRun = (ImageView) findViewById(R.id.run_btn);
        btnRun.setOnClickListener(this);
        findViewById(R.id.rl_sport).setOnClickListener(this);
        tvBattery = (TextView) findViewById(R.id.battery_tv);

        tvSportDistance = (TextView) findViewById(R.id.tv_sport_distance);
        tvSportDuration = (TextView) findViewById(R.id.tv_sport_duration);
        tvSportTime = (TextView) findViewById(R.id.tv_sport_time);
        tvSportType = (TextView) findViewById(R.id.tv_sport_type);
        tvSportCal = (TextView) findViewById(R.id.tv_sport_cal);

        MainTabView mainTabView = (MainTabView) findViewById(R.id.main_bottom_layout);
        mainTabView.OnTabChangeListener(this);

        // Fills the last-workout card from the newest stored summary of the current user, or with
        // placeholders if there is none.
        searchSportData();

        // Despite the name, no Android service is bound; this registers the device callbacks and
        // starts auto-connect to the saved MAC.
        bindService();
        isAgree = Settings.bracelet().getBoolean("key_privacy_policy", false);
        requstPermissions();
        initConnectStatus();
        // The home fragment gets 1 when connected, 0 when no MAC has ever been saved, and 3 when a
        // MAC is saved but the link is down; onDeviceConnected and onDeviceDisconnected use the
        // same rule.
        if (mHomeFragment != null) {
            if (BraceletManager.getManager().isConnected()) {
                mHomeFragment.onChangeBleConnect(1);
            } else {
                if (TextUtils.isEmpty(Settings.bracelet().getString("key_latst_connected_mac", ""))) {
                    mHomeFragment.onChangeBleConnect(0);
                } else {
                    mHomeFragment.onChangeBleConnect(3);
                }
            }
        }
        if (BraceletManager.getManager().isConnected()) {
            if (mSportFragment != null) {
                mSportFragment.setupView();
            }
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        registerRecever();
        // Without stored consent the privacy screen opens first, and onActivityResult continues
        // the flow; with consent the profile check runs at once.
        if (!isAgree) {
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), REQUEST_PRIVACY_POLICY);
        } else {
            completeMaterial();
        }
    }

    private HomeFragment mHomeFragment;
    private DeviceFragment mDeviceFragment;
    private MineFragment mMineFragment;
    private SportFragment mSportFragment;
    /**
     * The fragment now shown; switchContent compares against it and updates it inside mLock.
     */
    private Fragment mContent;
    private Object mLock = new Object();
    public void switchContent(Fragment to) {
        switchContent(mContent,to);
    }

    /**
     * Does nothing when the target is already shown. Otherwise it hides the current fragment and
     * either adds or shows the target. commitAllowingStateLoss lets the switch go through even
     * after the activity state has been saved, at the cost of the change possibly being lost on
     * restore.
     */
    private void switchContent(Fragment from, Fragment to) {
        synchronized (mLock) {
            if (mContent != to){
                if (from != null){
                    mContent = to;
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    if (!to.isAdded()){
                        // 判断是否被添加
                        // 之前没有添加就先隐藏之前的，然后添加当前的
                        transaction.hide(from).add(R.id.content_frame, to)
                                .commitAllowingStateLoss();
                    }else{
                        //之前添加过就经之前的隐藏只显示当前的。
                        transaction.hide(from).show(to).commitAllowingStateLoss();
                    }

                }else{
                    // First call only: nothing to hide, so the target is added and recorded as
                    // current.
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.add(R.id.content_frame, to).commitAllowingStateLoss();
                    mContent = to;
                }

            }
        }
    }

    //完善资料
    private void completeMaterial() {

        if (!MainService.getLoginState() || !Settings.bracelet().getBoolean("key_privacy_policy", false)) {

            return;
        }

        if (isCompleteMaterial) {
            return;
        }
        String birthday = UserBean.getInstance().birthday;
        if (TextUtils.isEmpty(birthday)) {

            isCompleteMaterial = true;
            Intent intent = new Intent(this, CompleteMaterialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A non-empty configs string, the server response passed in from onBindReceived, first sets
     * which health tiles are visible. onResume passes "", so only the second part runs: reloading
     * today's newest readings from the database into the tiles.
     */
    private void updateUI(String configs) {
        if (!TextUtils.isEmpty(configs)) {
            try {
                // The parsed configuration is a map of maps; the "KEY_BASESTATUS" entry maps
                // integer feature ids to flags, and an id that is missing reads as null.
                HashMap<Integer, Boolean> baseStatusMap = initLocalData.getConfig(configs).get("KEY_BASESTATUS");
                if (baseStatusMap != null) {
                    if (baseStatusMap.size() > 0) {
                        Boolean supportsTemperature = baseStatusMap.get(110);
                        Boolean supportsBloodOxygen = baseStatusMap.get(104);
                        Boolean supportsBloodPressure = baseStatusMap.get(100);
                        // Stays null when the map has no such entry; the weather branch in
                        // mReceiver treats null the same as false.
                        isSupportWeather = baseStatusMap.get(111);
                        // The temperature flag wins and hides both blood tiles. Otherwise blood
                        // pressure is shown unless only the oxygen flag is true. For example,
                        // pressure false and oxygen true shows oxygen alone, while both missing
                        // shows pressure.
                        if (supportsTemperature != null && supportsTemperature == true) {
                            hvTemp.setVisibility(View.VISIBLE);
                            hvBloodP.setVisibility(View.GONE);
                            hvBloodO.setVisibility(View.GONE);

                        } else {
                            hvTemp.setVisibility(View.GONE);
                            if (supportsBloodPressure != null && supportsBloodPressure && supportsBloodOxygen != null && supportsBloodOxygen) {
                                hvBloodP.setVisibility(View.VISIBLE);
                                hvBloodO.setVisibility(View.GONE);

                            } else if (supportsBloodPressure != null && supportsBloodPressure && (supportsBloodOxygen == null || !supportsBloodOxygen)) {
                                hvBloodP.setVisibility(View.VISIBLE);
                                hvBloodO.setVisibility(View.GONE);

                            } else if (!(supportsBloodPressure != null && supportsBloodPressure) && supportsBloodOxygen != null && supportsBloodOxygen) {
                                hvBloodP.setVisibility(View.GONE);
                                hvBloodO.setVisibility(View.VISIBLE);

                            } else {
                                hvBloodP.setVisibility(View.VISIBLE);
                                hvBloodO.setVisibility(View.GONE);

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Today's date string filters every query below, and "timestamps desc" makes get(0) the
        // newest reading of today.
        String last = DateUtils.getSystemDataATime();

        List<SportsRowItem> list = DataSupport.order("timestamps desc").where("date=?", last).find(SportsRowItem.class);
        if (list != null && list.size() > 0) {
            initStep(list.get(0));
        } else {
            initStep(null);
        }

        List<HeartrateRowItem> hts = DataSupport.order("timestamps desc").where("date=?", last).find(HeartrateRowItem.class);
        if (hts != null && hts.size() > 0) {
            initHeartRate(hts.get(0));
        } else {
            initHeartRate(null);
        }

        initSleep();
        List<BloodPRowItem> bpList = DataSupport.order("timestamps desc").where("date=?", last).find(BloodPRowItem.class);
        if (bpList != null && bpList.size() > 0) {
            if (hvBloodP != null) {
                // The newest reading is shown as high-low, for example 120 and 80 give "120-80
                // mmHg".
                hvBloodP.setValue(String.format("%d-%d mmHg", bpList.get(0).getHigh(), bpList.get(0).getLow()));
            }
        } else {
            if (hvBloodP != null) {
                hvBloodP.setValue("--");
            }
        }

        List<BloodORowItem> boList = DataSupport.order("timestamps desc").where("date=?", last).find(BloodORowItem.class);
        if (boList != null && boList.size() > 0) {
            hvBloodO.setValue(String.format("%d", boList.get(0).getValue()) + "% Hb");
        } else {
            hvBloodO.setValue("--%");
        }

        initClock();

    }

    /**
     * Quietly skips the upload when there is no network, no device serial is known, or the IoT
     * link is down; otherwise DataUploader sends what the callbacks queued.
     */
    private void uploadData() {
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())
                || TextUtils.isEmpty(WristbandProtocol.getBraceletSN())
                || !HoinIOT.getInstance(getApplicationContext()).isConnect()) {
            return;
        }
        DataUploader.getInstance(App.getContext()).start();
    }

    /**
     * Any refresh event cancels the refresh timeout message; only REFRESH_FINISH records the
     * upload time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(EvenActingMessag event) {
            myHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        if (event.getType() == EventMessageType.REFRESH_FINISH) {
            Settings.bracelet().putLong("key_last_upload_timemillis", System.currentTimeMillis());
        }
    }

    /**
     * Rebuilds the device tile from the link state and the saved MAC. A pending connect timeout is
     * cancelled first, so at most one 120 s timer runs. The early return for "no saved MAC" also
     * skips the name update at the end.
     */
    private void initConnectStatus() {
        tvBattery.setVisibility(View.INVISIBLE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        myHandler.removeMessages(0);
        if (BraceletManager.getManager().isConnected()) {
            hvBattery.setValue(getResources().getString(R.string.connected));
            // battery is static and stays 0 until a level has been received; the stored percentage
            // is replayed through onBatteryReceived, which does not look at the mode argument.
            if (battery > 0) {
                onBatteryReceived(BatteryMode.CHARGING, battery);
            }
        } else {
            if (TextUtils.isEmpty(mac)) {
                hvBattery.setName(getString(R.string.device));
                hvBattery.setValue(getResources().getString(R.string.click_bind_device));
                hvBattery.setDetail(getResources().getString(R.string.click_bind_device));
                return;
            } else if (adapter != null && adapter.isEnabled()) {
                hvBattery.setValue(getResources().getString(R.string.connecting1));
                // 1000 * 120 = 120000 ms, so the tile shows "connecting" for two minutes before
                // the handler changes it to "disconnected" if no link has formed.
                myHandler.sendEmptyMessageDelayed(0, 1000 * 120);
            } else {
                hvBattery.setValue(getResources().getString(R.string.disconnected));
            }
        }
        String name = Settings.bracelet().getString("key_latst_connected_name", "");
        hvBattery.setName(TextUtils.isEmpty(name) ? getString(R.string.device) : name);
    }

    /**
     * CallService is started in every case; notification access is checked here only after
     * consent, and the privacy path checks it later in onActivityResult.
     */
    private void startNoticeServices() {
        startService(new Intent(this, CallService.class));
        if (isAgree){
            checkNotification();
        }
    }
    private void stopNoticeServices() {
        stopService(new Intent(this, CallService.class));
    }

    /**
     * Sends the user to the notification-access settings when access is off; otherwise it makes
     * sure the notification collector is running.
     */
    private void checkNotification() {
        if (!NotificationService.isEnabled(this)) {
            NotificationService.openNotificationAccess(this);
        } else {
            NotificationService.ensureCollectorRunning(this);
        }
    }

    /**
     * Each return to the screen reloads today's tiles, asks the device for a full sync, keeps the
     * notification collector alive, tries an upload and refreshes the home fragment's alarms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mainlog", "MainActivity onResume!!!");
        updateUI("");
        syncBraceletData(SyncDataMode.ALL);
        NotificationService.ensureCollectorRunning(getApplicationContext());
                uploadData();

        if (mHomeFragment != null) {
            mHomeFragment.queryAlarm();
        }

    }

    /**
     * Picks the first enabled alarm, in database order, that repeats today and falls strictly
     * later than the current minute, then shows it and schedules it; otherwise it shows the
     * no-alarm text.
     */
    private void initClock() {
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so week runs 0 for Sunday to 6 for
        // Saturday; compareWeek maps this onto the repeat bits.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;//周日从0开始计算  需要重新排序
        DebugLogger.d(TAG,"week="+week+",HOUR:"+curHour+","+curMinute);
        List<ClockRowItem> list = DataSupport.findAll(ClockRowItem.class);
        ClockRowItem objIte = null;
        if (list != null || list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ClockRowItem item = list.get(i);
                // Times are compared as minutes since midnight: an alarm at 07:30 is 450, which
                // beats 07:10 (430), while an alarm set for the current minute is not picked.
                if (item.getOpened() == SwithMode.ON.ordinal() &&compareWeek((byte) item.getRepeat(), week) && item.getHour() * 60 + item.getMinute() > curHour * 60 + curMinute) {
                    objIte = item;
                    break;
                }
            }
        }

        if (objIte != null) {
            showClock(objIte);
        } else {
            hvClock.setValue(getString(R.string.today_no_alarm));
        }
    }
    /**
     * Splits a byte into 8 entries with bit i at index i, lowest bit first; for example 0x05 gives
     * 1,0,1,0,0,0,0,0. The shift binds tighter than &, so each entry is (by >> i) & 1.
     */
    private byte[] getBit(byte by){
        byte result[] = new byte[8];
        for(int i = 0;i < 8;i ++){
            result[i] = (byte)(by >> i &1);
        }
        return result;
    }

    /**
     * In the repeat byte, bit 0 is Monday through bit 6 Sunday. Sunday (week 0) goes to index 6
     * and the other days to week - 1, so a repeat of 0x41 matches Monday and Sunday only.
     */
    private boolean compareWeek(byte repeat, int week) {
        byte [] mByte = getBit(repeat);
        int index = week == 0 ?  6 : week - 1;
        if(index < mByte.length){
            return mByte[index] ==1 ? true : false;
        }
        return false;
    }

    private void showClock(ClockRowItem item) {
        hvClock.setValue(String.format("%02d:%02d %s", item.getHour(), item.getMinute(), getString(R.string.alarm)));
        startAlarm(item);
    }

    /**
     * Schedules ACTION_CLOCK_CLEAN for the alarm's hour and minute today. Request code 0 with
     * FLAG_CANCEL_CURRENT replaces any earlier pending alarm, so only one is outstanding. Seconds
     * and milliseconds keep the current values: at 10:15:42, an 11:00 alarm fires at 11:00:42.
     */
    private void startAlarm(ClockRowItem item) {
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CLOCK_CLEAN);
        PendingIntent mSender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
        calendar.set(Calendar.MINUTE, item.getMinute());
        long times = calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the alarm uses setExactAndAllowWhileIdle so it can fire while the device
            // is idle.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, times, mSender);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, times, mSender);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // syncBraceletData forwards CLOSE only when the last sent mode was ALL.
        syncBraceletData(SyncDataMode.CLOSE);
    }

    /**
     * Tears down what onCreate set up: device callbacks, CallService, the EventBus registration
     * and the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
        stopNoticeServices();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
    }

    private void bindService() {
        addCallabcks();
        startAutoConnect();
    }

    /**
     * Needs a saved MAC and Bluetooth switched on. It connects with the system's bonded
     * BluetoothDevice when one has that address, and otherwise by the MAC string.
     */
    private void startAutoConnect() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");

        if (TextUtils.isEmpty(mac)) return;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) return;
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        BluetoothDevice device = null;
        for (BluetoothDevice temp : devices) {
            if (mac.equals(temp.getAddress())) {
                device = temp;
                break;
            }
        }
        if (device != null) {
            BraceletManager.getManager().connect(device);
        } else {
            BraceletManager.getManager().connect(mac);
        }
    }


    private void unbindService() {
        removeCallbacks();
    }

    /**
     * Each name here has a matching entry in removeCallbacks, and each names a public method of
     * this class that the device manager calls.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onBindReceived", this);
        BraceletManager.getManager().addCallback("onSportsDataReceived", this);
        BraceletManager.getManager().addCallback("onSleepDataReceived", this);
        BraceletManager.getManager().addCallback("onHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().addCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().addCallback("onBatteryReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().addCallback("onSportsStateChangeReceive", this);
        BraceletManager.getManager().addCallback("onSyncBodyTemperatureReceive",this);
        BraceletManager.getManager().addCallback("onMusicControl",this);
        BraceletManager.getManager().addCallback("onSyncSportsResultReceiver", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onBindReceived", this);
        BraceletManager.getManager().removeCallback("onSportsDataReceived", this);
        BraceletManager.getManager().removeCallback("onSleepDataReceived", this);
        BraceletManager.getManager().removeCallback("onHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onBloodPressureReceived", this);
        BraceletManager.getManager().removeCallback("onBloodOxygenReceived", this);
        BraceletManager.getManager().removeCallback("onBatteryReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onSportsResultReceiver", this);
        BraceletManager.getManager().removeCallback("onSportsStateChangeReceive", this);
        BraceletManager.getManager().removeCallback("onSyncBodyTemperatureReceive",this);
        BraceletManager.getManager().removeCallback("onMusicControl",this);
        BraceletManager.getManager().removeCallback("onSyncSportsResultReceiver", this);
    }

    /**
     * Only the device tile, the sport card, the run button and the share button get this listener
     * in the code shown here. The other ids are handled if a listener is set on them from
     * elsewhere.
     */
    @Override
    public void onClick(View v) {
        DebugLogger.d(TAG,"Device connect status isConnected="+BraceletManager.getManager().isConnected()+"  isBond="+BraceletManager.getManager().isBonded());

        switch (v.getId()) {
            case R.id.head_iv:
                startActivity(new Intent(this, MyActivity.class));
                break;
            case R.id.battery_hv:
                // With Bluetooth off, the tap only switches it on and returns; the STATE_ON
                // broadcast then starts auto-connect, and a second tap opens the screen.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                    return;
                }
                String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
                // A saved MAC or a live link leads to device settings with the last sync time;
                // otherwise the user is sent to the bind screen.
                if (!TextUtils.isEmpty(mac) || BraceletManager.getManager().isConnected()) {
                    startActivity(new Intent(this, DeviceSettingsActivity.class).putExtra("sync_time", syncTimes));
                } else {
                    startActivity(new Intent(this, BindDeviceActivity.class));
                }
                break;
            case R.id.step_ll:
                startActivity(new Intent(this, StepActivity.class));
                break;
            case R.id.sleep_hv:
                startActivity(new Intent(this, SleepActivity.class));
                break;
            case R.id.heartrate_hv:
                // The heart-rate sync is asked for before the screen opens, so readings can start
                // arriving while it shows; the blood pressure and oxygen taps follow the same
                // pattern.
                syncBraceletData(SyncDataMode.HEARTRATE);
                startActivity(new Intent(this, HeartRateActivity.class));
                break;
            case R.id.clock_hv:
                if (BraceletManager.getManager().isConnected()) {
                    startActivity(new Intent(this, ClockActivity.class));
                } else {
                    ToastUtils.showShort(getApplicationContext(), getString(R.string.disconnected_band));
                }
                break;
            case R.id.app_push_hv:
                startActivity(new Intent(this, MessagepushActivity.class));
                break;
            case R.id.blood_p_hv:
                syncBraceletData(SyncDataMode.BLOODPRESSURE);
                startActivity(new Intent(this, BloodPressureActivity.class));
                break;
            case R.id.blood_o_hv:
                // When the device does not report blood-oxygen support, the tap does nothing and
                // shows no message.
                if (!isAvailableBloodOxygen()){
                    return;
                }
                syncBraceletData(SyncDataMode.BLOODOXYGEN);
                startActivity(new Intent(this, BloodOxygenActivity.class));
                break;
            case R.id.temp_hv:
                startActivity(new Intent(this, BodyTempActivity.class));
                break;
            case R.id.iv_share:
                startActivity(new Intent(this, SportsRecorderActivity.class));
                break;
            case R.id.run_btn:
            case R.id.rl_sport:
                if (!isBandDevice()){
                    return;
                }
                startActivity(new Intent(this, SportActivity.class));
                break;
        }
    }

    /**
     * 是否绑定了设备
     */
    private boolean isBandDevice() {
        // Only the saved MAC is checked, not a live link; a device that was bound once passes even
        // while disconnected.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(mac)){
            ToastUtils.showShort(getApplicationContext(), R.string.please_band_device);
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the callbacks, receiver
        // and EventBus registration stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Today's step count as last shown; initStep sets it, showDisConnectedView zeroes it, and
     * onTargetReceived and the unbind action reuse it.
     */
    private int curStep;
    /**
     * The previous sport result; onSportsResultReceiver compares start times with it so a repeat
     * of the same result is not queued twice.
     */
    private SportsReult lastSportsResult;

    /**
     * The target defaults to 8000, and a target of 0 shows "0" steps and returns before any
     * division. The percentage uses integer division and is not capped: 6000 of 8000 gives 75%,
     * 12000 gives 150%. Calories are shown divided by 1000, so 2500 shows "2".
     */
    private void initStep(SportsRowItem lastSports) {
        int target = Settings.bracelet().getInt("key_target", 8000);
        if (target == 0){
            tvStep.setText("0" + getString(R.string.step_sum));
            return;
        }
        stepProgress.setMaxProgress(target);
        tvTarget.setText(String.valueOf(target));
        if (lastSports == null) {
            tvDistance.setText(ContextUtil.getDistanceValueUnit2(0));
            tvCalorie.setText("0");
            tvStep.setText("0" + getString(R.string.step_sum));
            tvStepProgress.setText("0%");
            stepProgress.setProgress(0);
            return;
        }
        curStep = lastSports.getStep();
        stepProgress.setProgress(curStep);
        tvStepProgress.setText(curStep * 100 / target + "%");
        tvStep.setText(String.valueOf(curStep) + getString(R.string.step_sum));
        tvDistance.setText(ContextUtil.getDistanceValueUnit2(lastSports.getDistance()));
        if (lastSports.getCalorie() < 1000) {
            tvCalorie.setText("0");
        } else {
            tvCalorie.setText(String.valueOf(lastSports.getCalorie() / 1000));
        }
        if (mHomeFragment != null) {
            mHomeFragment.setHeadStepInfo(curStep, curStep, curStep * 100 / target);
            // The home fragment gets distance / 1000 as a float, so 3200 becomes 3.2.
            mHomeFragment.setSummarizeTheData(target, lastSports.getDistance()/1000f, lastSports.getCalorie()/1000);

        }

    }

    /**
     * Uses the first sleep row stored for today and splits its minutes into hours and minutes: 455
     * becomes "07 h 35 min".
     */
    private void initSleep() {
        String last = DateUtils.getSystemDataATime();
        if (last != null) {
            List<SleepRowItem> list = DataSupport.where("date=?", last).find(SleepRowItem.class);
            if (list != null && list.size() > 0) {
                SleepRowItem item = list.get(0);
                hvSleep.setValue(String.format("%02d %s %02d %s", item.getSleepDuration() / 60, getString(R.string.hour), item.getSleepDuration() % 60, getString(R.string.minite)));
            } else {
                hvSleep.setValue("--");
            }
        } else {
            hvSleep.setValue("--");
        }
    }

    private void initHeartRate(HeartrateRowItem lastHeartrate) {
        if (lastHeartrate == null) {
            hvHeartrate.setValue(String.format("%d %s", 0, getString(R.string.heartrate_unit)));
        } else {
            hvHeartrate.setValue(String.format("%d %s", lastHeartrate.getHeartrate(), getString(R.string.heartrate_unit)));
        }
    }
    private void initTemperature(BodyTemperatureRowItem lastTemperature) {
        if (lastTemperature == null) {
            hvTemp.setValue(String.format("%d %s", 0,"°C"));
        } else {
            // One decimal place, so a reading of 36.55 shows as "36.5" or "36.6" depending on the
            // stored value's rounding.
            hvTemp.setValue(String.format("%.1f %s", lastTemperature.getTemperature(),"°C"));
        }
    }
    /**
     * Also called on connect, so it is less about disconnection than about a reset. Any other
     * screen on top is sent back to home unless it is the bind screen, the step count is zeroed
     * and the device tile is rebuilt.
     */
    private void showDisConnectedView() {
        if (!(ActivityCollector.getActivity() instanceof BindDeviceActivity)) {
            ActivityCollector.forwardToHome();
        }
        curStep = 0;
        initConnectStatus();
    }

    /**
     * Without a command sender nothing is done. When the settings ask for pairing and the device
     * is not in the bonded set, createBond starts pairing and the bind is sent later by mReceiver
     * on BOND_BONDED; otherwise the bind goes out now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected ev) {
        DebugLogger.e("test111", "onDeviceConnected");
        if (BraceletManager.getManager().getCmdSender() != null) {
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=2 onDeviceConnected !!!!");
            BluetoothDevice curDevice = BraceletManager.getManager().getConnectedDevice();
            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            boolean isBonded = false;
            if (devices != null) {
                isBonded = devices.contains(curDevice);
            }
            boolean isNeedPair = Settings.bracelet().getBoolean("key_is_need_pair", false);
            Settings.bracelet().getString("key_latst_connected_name", "");
            if (isNeedPair && !isBonded) {
                curDevice.createBond();
            } else {
                sendBindCmd();
            }

            showDisConnectedView();
            // EventBus already delivers this on the main thread, so runOnUiThread runs the block
            // at once rather than later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHomeFragment != null) {
                        if (BraceletManager.getManager().isConnected()) {
                            mHomeFragment.onChangeBleConnect(1);
                        } else {
                            if (TextUtils.isEmpty(Settings.bracelet().getString("key_latst_connected_mac", ""))) {
                                mHomeFragment.onChangeBleConnect(0);
                            } else {
                                mHomeFragment.onChangeBleConnect(3);
                            }
                        }
                    }
                   if(BraceletManager.getManager().isConnected()) {
                       if (mSportFragment != null) {
                           mSportFragment.setupView();
                       }
                   }
                }
            });
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }

    /**
     * Resets the sender's command state and sends the bind with the 24-hour flag, device id, local
     * MAC, language (CH for a "zh" locale, EN otherwise) and the saved MAC. The retry is
     * rescheduled even when no sender exists, and the handler resends only while connected and
     * unbonded.
     */
    private void sendBindCmd() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().initCommands();
            LanguageMode languageMode;
            if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                languageMode = LanguageMode.CH;
            } else {
                languageMode = LanguageMode.EN;
            }
            String imei = com.lanvofen.commcenter.utils.ContextUtil.getDeviceId(mContext);
            boolean is12Hour = !DateFormat.is24HourFormat(this);
            // !is12Hour is the same as is24HourFormat, so the first argument is true on a 24-hour
            // phone.
            BraceletManager.getManager().getCmdSender().bindDevice(!is12Hour, imei, com.android.lanvofen.blecorelib.utils.ContextUtil.getLocalMacAddress(), languageMode, Settings.bracelet().getString("key_latst_connected_mac", ""));
        }
        myHandler.removeMessages(MSG_BIND_DEVICE);
        myHandler.sendEmptyMessageDelayed(MSG_BIND_DEVICE, 1000 * 15);

    }

    /**
     * Step and heart-rate tiles are reset to zero rather than reloaded from today's stored rows,
     * and the home and device fragments are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected ev) {
        DebugLogger.e("test111", "onDeviceDisconnected:" + BraceletManager.getManager().isConnected());
        showDisConnectedView();
        initStep(null);
        initHeartRate(null);
        if (mHomeFragment != null) {
            if (BraceletManager.getManager().isConnected()) {
                mHomeFragment.onChangeBleConnect(1);
            } else {
                if (TextUtils.isEmpty(Settings.bracelet().getString("key_latst_connected_mac", ""))) {
                    mHomeFragment.onChangeBleConnect(0);
                } else {
                    mHomeFragment.onChangeBleConnect(3);
                }
            }
        }
        if (mDeviceFragment != null) {
            mDeviceFragment.refurbish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss ev) {
        DebugLogger.e("test111", "onLinklossOccur");
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error ev) {
        DebugLogger.e("test111", "onError");
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported ev) {
        DebugLogger.e("test111", "onDeviceNotSupported");
        showDisConnectedView();
    }


    /**
     * Runs on the main thread, including its database work. Each record is matched on date plus
     * timestamp: an upload is queued only for a new record or a higher step count, for example
     * 1200 stored then 1500 received, while the row itself is upserted in every case. The last
     * record in the list then drives the step tiles.
     */
    public void onSportsDataReceived(final List<Sports> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SportsRowItem lastSports = null;
                for (Sports sports : list) {
                    List<SportsRowItem> history = DataSupport.where("date=? AND timestamps=?", sports.getDate(), String.valueOf(sports.getTimestamps())).find(SportsRowItem.class);
                    if (history.size() == 0 || history.get(0).getStep()<sports.getStep()) {
                        StepModel model = new StepModel();
                        model.calories = sports.getCalorie();
                        model.distance = sports.getDistance();
                        model.stepCount = sports.getStep();
                        model.date = getDate(sports.getDate(), sports.getTimestamps());
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }
                    lastSports = new SportsRowItem();
                    lastSports.initSports(sports);
                    lastSports.saveOrUpdate("date=? AND timestamps=?", sports.getDate(), String.valueOf(sports.getTimestamps()));
                    try {
                        // This local list holds the day's StepRowItem rows, not the incoming
                        // records. The daily row keeps the highest step count seen, and its
                        // duration is written only when the row is created.
                        List<StepRowItem> list = DataSupport.where("date=?", sports.getDate()).find(StepRowItem.class);
                        if (list != null && list.size() > 0) {
                            StepRowItem temp = list.get(0);
                            if (temp.getStep() < sports.getStep()) {
                                temp.setStep(sports.getStep());
                                temp.setCalorie(sports.getCalorie());
                                temp.setDistance(sports.getDistance());
                                temp.update(temp.getId());
                            }
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            // A date that does not parse ends this record's daily-row update in
                            // the catch below; the per-record row above has already been saved.
                            calendar.setTime(dateFormat.parse(sports.getDate()));
                            StepRowItem stepRowItem = new StepRowItem();
                            stepRowItem.setDate(sports.getDate());
                            stepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                            stepRowItem.setYear(calendar.get(Calendar.YEAR));
                            // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to
                            // 12.
                            stepRowItem.setMonth(calendar.get(Calendar.MONTH) + 1);
                            stepRowItem.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            stepRowItem.setStep(sports.getStep());
                            stepRowItem.setCalorie(sports.getCalorie());
                            stepRowItem.setDistance(sports.getDistance());
                            stepRowItem.setDuration(sports.getSportsTime());
                            stepRowItem.save();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                initStep(lastSports);
            }
        });
    }

    /**
     * Ignores a null bean or an empty segment list. Duration is deep plus light sleep, with wake
     * time left out; start and end come from the first and last segments, and the segments are
     * kept as JSON. An upload is queued only when no row exists yet for that date, and the row is
     * then upserted by date.
     */
    public void onSleepDataReceived(final SleepBean sleepBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sleepBean != null && sleepBean.getSleepList().size() > 0) {
                    SleepRowItem item = new SleepRowItem();
                    item.setDate(sleepBean.getDate());
                    item.setDeepSleep(sleepBean.getDeepSleepTime());
                    item.setLightSleep(sleepBean.getLightSleepTime());
                    item.setWakeSleep(sleepBean.getWakeupTime());
                    item.setSleepDuration(sleepBean.getDeepSleepTime() + sleepBean.getLightSleepTime());
                    List<Sleep> list = sleepBean.getSleepList();
                    if (list.size() > 0) {
                        item.setStartTime(list.get(0).getStartTimestamps());
                        item.setEndTime(list.get(list.size() - 1).getEndTimestamps());
                        item.setDetail(new Gson().toJson(list));
                        List<SleepRowItem> history = DataSupport.where("date=?", item.getDate()).find(SleepRowItem.class);
                        if (history.size() == 0 || !item.getDate().equals(history.get(0).getDate())) {
                            SleepModel model = new SleepModel();
                            model.sleepList = list;
                            model.sleepStartTime = getDate(sleepBean.getDate(), sleepBean.getsTime()).getTime();
                            model.sleepEndTime = getDate(sleepBean.getDate(), sleepBean.geteTime()).getTime();
                            DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                        }
                    }
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateFormat.parse(item.getDate()));
                        item.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                        item.setYear(calendar.get(Calendar.YEAR));
                        item.setMonth(calendar.get(Calendar.MONTH) + 1);
                        item.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                        item.saveOrUpdate("date=?", item.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    initSleep();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, so database writes happen there and only the tile update is
     * posted to the main thread. Readings where either value is not above zero are skipped. A
     * matching date plus timestamp updates the row in place; a new one is saved and queued for
     * upload.
     */
    public void onBloodPressureReceived(List<BloodPressure> list) {
        BloodPressure bp = null;
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            bp = list.get(i);
            if (bp.getLow() <= 0 || bp.getHigh() <= 0) continue;
            try {
                List<BloodPRowItem> list1 = DataSupport.where("date=? AND timestamps=?", bp.getDate(), String.valueOf(bp.getTimestamps())).find(BloodPRowItem.class);
                BloodPRowItem temp;
                boolean isUpdate = false;
                if (list1.isEmpty()) {
                    temp = new BloodPRowItem();
                } else {
                    temp = list1.get(0);
                    isUpdate = true;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(bp.getDate()));
                temp.setDate(bp.getDate());
                temp.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                temp.setYear(calendar.get(Calendar.YEAR));
                temp.setMonth(calendar.get(Calendar.MONTH) + 1);
                temp.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                temp.setLow(bp.getLow());
                temp.setHigh(bp.getHigh());
                temp.setTimestamps(bp.getTimestamps());
                if (isUpdate) {
                    temp.update(temp.getId());
                } else {
                    temp.save();
                    BloodPressureModel model = new BloodPressureModel();
                    // The byte casts keep the low 8 bits, so a value of 130 travels as the byte
                    // 0x82.
                    model.hBloodPressure = (byte) bp.getHigh();
                    model.lBloodPressure = (byte) bp.getLow();
                    model.date = getDate(bp.getDate(), bp.getTimestamps());
                    DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The tile shows only the final list element; if that element was skipped as non-positive,
        // the tile stays as it was even when earlier entries were saved.
        final BloodPressure last = bp;
        if (last != null && last.getLow() > 0 && last.getHigh() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hvBloodP.setValue(String.format("%d-%d mmHg", last.getHigh(), last.getLow()));
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE"));
                }
            });
        }
    }


    /**
     * Follows the same steps as onBloodPressureReceived, skipping values that are not above zero.
     * The home fragment is notified at the end even when no entry was valid.
     */
    public void onBloodOxygenReceived(List<BloodOxygen> list) {
        BloodOxygen bo = null;
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            bo = list.get(i);
            if (bo.getValue() <= 0) continue;
            try {
                List<BloodORowItem> list1 = DataSupport.where("date=? AND timestamps=?", bo.getDate(), String.valueOf(bo.getTimestamps())).find(BloodORowItem.class);
                BloodORowItem temp;
                boolean isUpdate = false;
                if (list1.isEmpty()) {
                    temp = new BloodORowItem();
                } else {
                    temp = list1.get(0);
                    isUpdate = true;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(bo.getDate()));
                temp.setDate(bo.getDate());
                temp.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                temp.setYear(calendar.get(Calendar.YEAR));
                temp.setMonth(calendar.get(Calendar.MONTH) + 1);
                temp.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                temp.setValue(bo.getValue());
                temp.setTimestamps(bo.getTimestamps());
                if (isUpdate) {
                    temp.update(temp.getId());
                } else {
                    temp.save();
                    BloodOxygenModel model = new BloodOxygenModel();
                    model.bloodOxygen = (byte) bo.getValue();
                    model.date = getDate(bo.getDate(), bo.getTimestamps());
                    DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        final BloodOxygen last = bo;
        if (last != null && last.getValue() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hvBloodO.setValue(String.format("%d", last.getValue()) + "% Hb");
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"));
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHomeFragment != null){
                    mHomeFragment.onChangeBloodOxygen();
                }
            }
        });
    }


    /**
     * Zero readings are skipped, an upload is queued only when no row has that date and timestamp,
     * and the row is upserted. If every entry was zero, nothing on screen changes.
     */
    public void onHeartrateReceived(final List<Heartrate> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeartrateRowItem lastHeartrate = null;
                for (Heartrate heartrate : list) {
                    if (heartrate.getHeartrate() == 0){
                        continue;
                    }
                    List<HeartrateRowItem> history = DataSupport.where("date=? AND timestamps=?", heartrate.getDate(), String.valueOf(heartrate.getTimestamps())).find(HeartrateRowItem.class);
                    if (history.isEmpty()) {
                        HeartRateModel model = new HeartRateModel();
                        model.date = getDate(heartrate.getDate(), heartrate.getTimestamps());
                        model.heartRate = (short) heartrate.getHeartrate();
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }
                    lastHeartrate = new HeartrateRowItem();
                    lastHeartrate.initHeartRate(heartrate);
                    lastHeartrate.saveOrUpdate("date=? AND timestamps=?", heartrate.getDate(), String.valueOf(heartrate.getTimestamps()));
                }
                if (lastHeartrate == null) return;
                initHeartRate(lastHeartrate);
                // Already on the main thread here, so this inner post only queues the fragment
                // update behind the current block.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mHomeFragment != null){
                            mHomeFragment.onChangeHeart();
                        }
                    }
                });

                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_HEARTRATE"));
            }
        });

    }


    /**
     * A null or empty list only sends ACTION_UPDATE_SPORT. Otherwise each summary is upserted
     * under its timestamp, device serial and user id, which fall back to "0" when unknown. A
     * failing record is logged and the loop goes on, and the broadcast is sent once per saved
     * record.
     */
    public void onSyncSportsResultReceiver(List<SportOverData> list) {
        DebugLogger.d(TAG,"list="+list);
        if (list == null) {
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            return;
        }
        if (list.size() == 0) {
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            return;
        }
        String sn = "0";
        String userId ="0";
        if (UserBean.getInstance().deviceBean!=null){
            if (!TextUtils.isEmpty(UserBean.getInstance().deviceBean.sn)) {
                sn = UserBean.getInstance().deviceBean.sn;
            }
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)){
            userId = UserBean.getInstance().userid;
        }

        for (SportOverData sportOverData : list) {
            try {
                SportsOverDataItem items = new SportsOverDataItem();
                items.initSpotsOverData(sportOverData);
                items.setSn(sn);
                items.setUserid(userId);
                items.setSportId(sportOverData.getSportId());
                items.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(sportOverData.getTimestamp()),sn,userId);
                DebugLogger.d(TAG, "onSyncSportsResultReceiver: " + new Gson().toJson(items));
                // mReceiver also catches this action and refreshes the sport fragment, in addition
                // to the refresh posted below.
                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHomeFragment != null) {
                    mHomeFragment.setSportNotes();
                }
                if (mSportFragment != null ){
                    mSportFragment.setupView();
                }
            }
        });
    }

    /**
     * Readings that are not above zero are skipped, and each other reading is upserted under
     * timestamp, serial and user id. The tile and the ACTION_UPDATE_BODY_TEMPERATURE broadcast
     * follow the last valid reading, and nothing happens on screen when none was valid.
     */
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> temperatureBeans) {
        if (temperatureBeans == null) return;
        if(temperatureBeans.size() == 0) return;
        BodyTemperatureRowItem lastBodyTemperature = null;
        for (TemperatureBean temperatureBean : temperatureBeans){
            if(temperatureBean.getTemperature() <= 0) continue;
               lastBodyTemperature = new BodyTemperatureRowItem();
               lastBodyTemperature.initBodyTemperature(temperatureBean);
            String sn = "0";
            String userId ="0";
            if (UserBean.getInstance().deviceBean!=null){
                sn = UserBean.getInstance().deviceBean.sn;
            }
            if (!TextUtils.isEmpty(UserBean.getInstance().userid)){
                userId = UserBean.getInstance().userid;
            }
            lastBodyTemperature.setSn(sn);
            lastBodyTemperature.setUserid(userId);
            DebugLogger.d("MainActivity",sn+"+++++USERID:"+userId);
            lastBodyTemperature.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(temperatureBean.getTimestamps()),sn,userId);
        }
        DebugLogger.d(TAG, "onSyncBodyTemperatureReceive: " + new Gson().toJson(temperatureBeans));
        final BodyTemperatureRowItem bodyTemperatureRowItem = lastBodyTemperature;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bodyTemperatureRowItem == null) return;
                    initTemperature(bodyTemperatureRowItem);
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BODY_TEMPERATURE"));

            }
        });
    }

    public void onSportsPeiSpeedReceive(SportsUnitMode sportsMode, long timestamp, List<Integer> list) {

    }

    public void onSportsProcessDataReceive(SprotProcessBean data) {

    }

    /**
     * Static, so the last level survives the activity being recreated in the same process;
     * initConnectStatus replays it when it is above 0.
     */
    private static int battery;

    /**
     * The mode argument is not read. Levels up to 10 get the red icon, so 10 is red and 11 is
     * green; the device fragment is told the same percentage.
     */
    public void onBatteryReceived(BatteryMode mode, final int percent) {
        Log.d("mainlog", "onBatteryReceived:" + percent);
        battery = percent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvBattery.setVisibility(View.VISIBLE);
                if (percent <= 10) {
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_battery_red), null, null, null);
                } else {
                    tvBattery.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.c_battery_green), null, null, null);
                }
                tvBattery.setText(String.valueOf(percent) + "%");
                if (mDeviceFragment != null){
                    mDeviceFragment.refurbishBattery(percent);
                }
            }
        });
    }

    /**
     * On SUCCESS, versions are stored and, if the device's MAC differs from the saved one, local
     * history is cleared before the new MAC is saved. The device's settings are then read, a
     * profile and full sync sent, and a server configuration fetched. Any result other than
     * SUCCESS or WAIT drops the link and reconnects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc ev) {
        Log.d(TAG, "onBindReceived");
        if (ResultMode.SUCCESS == ev.result) {
            Settings.bracelet().putString("key_soft_version", ev.softVersion);
            Settings.bracelet().putString("key_ui_version", ev.uiVersion);
            final SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
            DebugLogger.d(TAG, "项目编号：" + softwareInfo.getDeviceSeq());
            final String mac = BraceletManager.getManager().getDeviceAddress();
            if (!Settings.bracelet().getString("key_latst_connected_mac", "").equals(mac)) {
                clearHistoryData();
            }
            Settings.bracelet().putString("key_latst_connected_mac", mac);

            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            App.getAPP().checkFirmware();
            syncPerson();
            syncBraceletData(SyncDataMode.ALL);
            BraceletManager.getManager().getCmdSender().setLanguage(ContextUtil.getLanguageMode(getApplicationContext()));
            // The sport-result request is sent 5000 ms later, so it does not overlap the sync
            // started just above.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA  | SportResultState.SPORTS_GONGZHI_SPEED);
                }
            }, 5000);
            // This broadcast reaches mReceiver, which pushes weather to the device when that
            // feature is on.
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_LOCATION_CHANGE"));
            // The version string sent to the server is "1" followed by every dot-separated part
            // after the first: "2.3.15" becomes "1" + "3" + "15" = "1315".
            String[] vSplit = ev.softVersion.split("\\.");
            final StringBuffer newVersion = new StringBuffer();
            newVersion.append("1");
            if (vSplit.length > 0){
                    for (int i = 1;i < vSplit.length;i ++){
                        newVersion.append(vSplit[i]);
                    }
            }
            // The device sequence number as uppercase hex with a 0x prefix: 4660 becomes "0x1234".
            String hex = "0x" + Integer.toHexString(softwareInfo.getDeviceSeq()).toUpperCase();
            NetWorkManager.getInstance().queryConfigure(hex, newVersion.toString(), "lanvano", ContextUtil.getAppVersionName(this), 2, BraceletManager.getManager().getDeviceAddress(), new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Only a String response is used. It is stored per sequence number and applied
                    // through updateUI on the main thread; a failed request changes nothing.
                    if (o instanceof String) {
                        try {
                            DebugLogger.d(TAG,(String) o);
                            final String result = (String) o;
                            initLocalData.setBraceletConfig(softwareInfo.getDeviceSeq(), result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI(result);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFail(ServerError serverError) {

                }
            });
        }else if (ResultMode.WAIT != ev.result){
            BraceletManager.getManager().disconnect();
            startAutoConnect();
        }
        mDeviceFragment.refurbish();
    }

    /**
     * Removes stored history from eight tables, alarms included, when a different device is bound;
     * body-temperature rows are kept.
     */
    private void clearHistoryData() {
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(SportsOverDataItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
    }

    /**
     * FINISH records the time as HH:mm, shows it on the device tile and keeps it for the settings
     * screen.
     */
    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == SyncStatusMode.START) {
                    hvBattery.setDetail(getResources().getString(R.string.start_sync));
                } else if (status == SyncStatusMode.FINISH) {
                    syncTimes = TimeUtils.getTimeHHmmAtTimes();
                    hvBattery.setDetail(getResources().getString(R.string.sync_time, syncTimes));

                }
            }
        });
    }

    /**
     * A target of 0 is stored as the 8000 default, while the tiles keep their current values. Any
     * other target rescales progress with the last step count: 4000 of 5000 gives 80%.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target == 0 ? 8000 : target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (target == 0) {
                    return;
                }
                tvTarget.setText(String.valueOf(target));
                stepProgress.setMaxProgress(target);
                stepProgress.setProgress(curStep);
                tvStepProgress.setText(curStep * 100 / target + "%");

            }
        });
        if (mDeviceFragment != null){
            mDeviceFragment.refurbish();
        }
    }

    /**
     * An upload is queued only when the start time differs from the previous result's, so a
     * repeated result is sent once. The local row is upserted on start time and device serial
     * either way.
     */
    public void onSportsResultReceiver(SportsReult result) {
        if (lastSportsResult == null || lastSportsResult.getStartTime()!=result.getStartTime()) {
            SportsResultModel model = new SportsResultModel();
            model.result = result;
            DataUploader.getInstance(App.getContext()).addProtocolModel(model);
            lastSportsResult = result;
        }
        SportsResultItem item = new SportsResultItem();
        item.setSn(WristbandProtocol.getBraceletSN());
        item.setAverageHeartRate(result.getAvgHeart());
        item.setAveragePace(result.getPi());
        item.setAverageSpeed(result.getSpeed());
        item.setCalorie(result.getCalorie());
        item.setDistance(result.getDistance());
        item.setEndTime(result.getEndTime());
        item.setMaxHeartRate(result.getMaxHeart());
        item.setMinit(result.getDuration()); //运动时间
        item.setMode(result.getSportsState().ordinal());
        item.setSportMinit(result.getSportsTime());
        item.setStartTime(result.getStartTime());
        item.setStepNum(result.getStep());
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(result.getStartTime()), item.getSn());
        DebugLogger.d(TAG, "onSyncSportsResultReceiver: 11111111");

    }

    /**
     * When a workout stops, the device is asked for its result, heart-rate and pace data, the same
     * three flags sent after binding.
     */
    public void onSportsStateChangeReceive(SportsMode sportsMode, SportsState sportsState) {
        if (sportsState == SportsState.STOP) {
            BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA  | SportResultState.SPORTS_GONGZHI_SPEED);
        }

    }

    public void onMessageSwitchReceived(final List<MsgSwith> list) {
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /**
     * Called from outside this class; the message is dropped when there is no link or no command
     * sender.
     */
    public void sendMessageNotice(MessageMode type, String msg) {
        if (BraceletManager.getManager().isConnected()) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                BraceletManager.getManager().getCmdSender().sendMessage(type, msg);
            }
        }
    }

    public void sendHangupCall(CallStatusMode status) {
        if (BraceletManager.getManager().isConnected()) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                BraceletManager.getManager().getCmdSender().answerOrHangupCall(status);
            }
        }
    }

    /**
     * Needs a live link and a sender, and mSyncMode changes only when a request is sent. CLOSE is
     * forwarded only after ALL: after onResume sends ALL and a heart-rate tap sends HEARTRATE, the
     * CLOSE from onPause is not sent.
     */
    private void syncBraceletData(SyncDataMode mode) {
        if (BraceletManager.getManager() != null && BraceletManager.getManager().isConnected() &&
                BraceletManager.getManager().getCmdSender() != null) {
            if (mode == SyncDataMode.CLOSE) {
                if (mSyncMode != SyncDataMode.ALL) return;
            }
            mSyncMode = mode;
            BraceletManager.getManager().getCmdSender().syncData(mode);
        }

    }

    /**
     * Sex "1" maps to MALE and anything else to FEMALE, and empty fields become 0. A parse failure
     * in any field ends the try before setPersonInfo, so nothing is sent.
     */
    private void syncPerson() {
        Person person = new Person();
        person.setSex("1".equals(UserBean.getInstance().sex) ? SexMode.MALE :  SexMode.FEMALE);
        try {
            person.setAge(TextUtils.isEmpty(UserBean.getInstance().birthday) ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(UserBean.getInstance().birthday)));
            person.setWeight(TextUtils.isEmpty(UserBean.getInstance().weight) ? 0 : Integer.parseInt(UserBean.getInstance().weight));
            person.setWalkUnit(TextUtils.isEmpty(UserBean.getInstance().stepLen) ? 0 : Integer.parseInt(UserBean.getInstance().stepLen));
            person.setHeight(TextUtils.isEmpty(UserBean.getInstance().height) ? 0 : Integer.parseInt(UserBean.getInstance().height));
            BraceletManager.getManager().getCmdSender().setPersonInfo(person);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The timestamp counts minutes since midnight: 615 gives 10:15 on the parsed day. A date that
     * fails to parse gives the current time instead.
     */
    private Date getDate(String ymd, int timestamps) {
        Date date;
        try {
            date = dateFormat.parse(ymd);
            date.setHours(timestamps / 60);
            date.setMinutes(timestamps % 60);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only the final ON and OFF states act; TURNING_ON and TURNING_OFF are ignored. ON
                // refreshes the tile and reconnects, OFF refreshes it and drops the link.
                if (blueState == BluetoothAdapter.STATE_ON || blueState == BluetoothAdapter.STATE_OFF) {
                    initConnectStatus();
                }
                if (blueState == BluetoothAdapter.STATE_ON) {
                    startAutoConnect();
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    BraceletManager.getManager().disconnect();
                }

            } else if ("ferace_action_user_info_change".equals(action)) {
                // A profile change reruns the completion check; isCompleteMaterial still stops it
                // after the screen has been opened once.
                completeMaterial();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String btDeviceName = btDevice.getName();
                DebugLogger.d("aaa", "device name: " + btDeviceName);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        DebugLogger.d("aaa", "BOND_NONE 删除配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        DebugLogger.d("aaa", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        DebugLogger.d("aaa", "BOND_BONDED 配对成功");
                        sendBindCmd();
                        break;
                }

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // pairing requests are not handled here
            } else if ("com.android.lanvofen.ACTION_LOCATION_CHANGE".equals(action)) {
                // Weather is pushed only with a live command sender whose feature list reports
                // weather, or when the server configuration flag is true.
                if (BraceletManager.getManager().getCmdSender() == null || BraceletManager.getManager().getCmdSender().getAvailableFunctions() == null) {
                    DebugLogger.d(TAG, "bluetooth disconnect");
                    return;
                }
                boolean isWeather = BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableWeather();
                DebugLogger.d(TAG, "BrealetWeather:" + isWeather+";isSupportWeather:"+isSupportWeather);
                if (!isWeather&& (isSupportWeather==null||!isSupportWeather)) {
                    return;
                }

                // In manual mode the saved city is sent. In auto mode, saved coordinates are sent
                // at most once per 3600000 ms (one hour), and the first request is allowed because
                // getWeatherTime starts at 0.
                if (!SPUtils.getBooleanValue(App.getAPP(), "isAuto", true)) {
                    String city = SPUtils.getStringValue(App.getAPP(), "city");
                    DeviceSettingsActivity.getWeatherByCity(city);
                } else {
                    String lon = SPUtils.getStringValue(App.getAPP(), "location_longitude");
                    String lat = SPUtils.getStringValue(App.getAPP(), "location_latitude");
                    SPUtils.setStringValue(App.getAPP(), "location_latitude", lat);
                    if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                        DebugLogger.d(TAG, "定位失败");
                    } else {
                        if (System.currentTimeMillis() - getWeatherTime >= 3600000 || getWeatherTime == 0) {
                            getWeatherTime = System.currentTimeMillis();
                            DebugLogger.d(TAG, "开始获取天气....lat:" + lat + ";lon:" + lon);
                            if (!TextUtils.isEmpty(App.city)) {
                                SPUtils.put(MainActivity.this,"city",App.city);
                            }
                            DeviceSettingsActivity.getWeatherByLatlon(lat,lon);
                        }
                    }
                }
            } else if (ACTION_CLOCK_CLEAN.equals(action)) {
                initClock();
            } else if (ACTION_UNBIND_DEVICE.equals(action)) {
                initConnectStatus();
                if (mHomeFragment != null) {
                    // Uses the stored target, default 8000, with the last step count, and clears
                    // the distance and calorie summary.
                    int target = Settings.bracelet().getInt("key_target", 8000);
                    mHomeFragment.setHeadStepInfo(curStep, curStep, curStep * 100 / target);
                    mHomeFragment.setSummarizeTheData(target, 0, 0);

                }
            } else if ("com.android.lanvofen.ACTION_UPDATE_SPORT".equals(action)) {
                if (mSportFragment != null) {
                    mSportFragment.setupView();
                }

            }
        }
    };

    /**
     * Starts true and is replaced by the server configuration in updateUI, where it can become
     * null.
     */
    Boolean isSupportWeather = true;
    /**
     * Time of the last coordinate-based weather request for this activity instance; 0 means none
     * yet.
     */
    private long getWeatherTime = 0;
    private void registerRecever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.hoin.action.WAKE_UP_BLE");
        intentFilter.addAction("ferace_action_user_info_change");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction("com.android.lanvofen.ACTION_LOCATION_CHANGE");
        intentFilter.addAction(ACTION_CLOCK_CLEAN);
        intentFilter.addAction(ACTION_UNBIND_DEVICE);//解除设备绑定 变化控件
        intentFilter.addAction("com.android.lanvofen.ACTION_UPDATE_SPORT");
        registerReceiver(mReceiver, intentFilter);
    }

    private boolean isAvailableBloodOxygen(){
        // False when there is no command sender or no feature list, so the blood-oxygen tile does
        // nothing before the device has reported its features.
        return BraceletManager.getManager().getCmdSender() != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableBloodOxygen();
    }

    /**
     * Each device music command goes to MusicControlManager; modes not listed in the switch are
     * ignored.
     */
    public void onMusicControl(MusicControlMode musicControlMode) {
        DebugLogger.d(TAG,"onMusicControl: "+musicControlMode);
        switch (musicControlMode){
            case PLAY_OR_PAUSE:
                MusicControlManager.getInstance(mContext).playOrPause();
                break;
            case NEXT:
                MusicControlManager.getInstance(mContext).next();
                break;
            case PREVIOUS:
                MusicControlManager.getInstance(mContext).previous();
                break;
            case VOLUME_ADD:
                MusicControlManager.getInstance(mContext).volumeAdd();
                break;
            case VOLUME_SUB:
                MusicControlManager.getInstance(mContext).volumeSub();
                break;
        }
    }

    /**
     * Reads the current user's most recent stored workout summary. Type codes 1 to 13 and 17 get a
     * label; any other code leaves the type text unchanged.
     */
    private void searchSportData() {
        SportsOverDataItem sportData = DataSupport.where("userid = ?", UserBean.getInstance().userid).findLast(SportsOverDataItem.class);
        if (sportData!=null) {
            switch (sportData.getSportType()) {
                case 1:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_run)));
                    break;
                case 2:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_indoor_run)));
                    break;
                case 3:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_walk)));
                    break;
                case 4:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_free_training)));
                    break;
                case 5:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_yoga)));
                    break;
                case 6:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_free_motion)));
                    break;
                case 7:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_rope_skip)));
                    break;
                case 8:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_boxing)));
                    break;
                case 9:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_basketball)));
                    break;
                case 10:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_cycling)));
                    break;
                case 11:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_football)));
                    break;
                case 12:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_badminton)));
                    break;
                case 13:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_climb)));
                    break;
                case 17:
                    tvSportType.setText(getString(R.string.sport_type, getString(R.string.sport_swimming)));
                    break;
            }
            // Calories and distance are divided by 1000 for display, so 3450 becomes "3 Kcal" and
            // a distance of 5230 shows as about 5.23 with the km unit.
            tvSportCal.setText(sportData.getCalories() / 1000 + " Kcal");
            tvSportDistance.setText(ContextUtil.getXiaoshu2String(sportData.getTotalDistance() / 1000f) + getString(R.string.unit_km));
            tvSportDuration.setText(DateUtils.getSystemDataHMS(sportData.getTimestamps()));
            // Sport time is in seconds: 3725 gives 1 h, 62 - 60 = 2 min and 5 s, and the hour part
            // is shown only when it is above 0.
            int hourTime =  sportData.getSportTime()/3600;
            int minuteTime = sportData.getSportTime()/60-hourTime*60;
            int secondTime = sportData.getSportTime()%60;


            if (hourTime > 0) {
                tvSportTime.setText(sportData.getSportTime() / 3600 + getString(R.string.hour) + minuteTime + getString(R.string.minite) + secondTime + getString(R.string.unit_second));
            } else {
                tvSportTime.setText(minuteTime + getString(R.string.minite) + secondTime + getString(R.string.unit_second));
            }
        }else{
            tvSportType.setText(getString(R.string.sport_type,"--" ));
            tvSportDistance.setText("--" + getString(R.string.unit_km));
            tvSportDuration.setText("--:--:--");
            tvSportTime.setText("--" + getString(R.string.hour) + "--" + getString(R.string.minite) + "--" + getString(R.string.unit_second));
            tvSportCal.setText("-- Kcal");
        }
    }

    /**
     * The sport tab redraws its view before it is shown; the other tabs are simply switched in.
     */
    @Override
    public void onTabChange(MainTabView.MainTabType type) {
        Log.d(TAG,"onTabChange type:"+type);
        switch (type){
            case HOME:
                switchContent(mHomeFragment);
                break;
            case SPORT:
                mSportFragment.setupView();
                switchContent(mSportFragment);
                break;
            case DEVICE:
                switchContent(mDeviceFragment);
                break;
            case MINE:
                switchContent(mMineFragment);
                break;
        }
    }
}
