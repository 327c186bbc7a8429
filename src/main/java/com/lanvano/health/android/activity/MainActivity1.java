/*
 * Hosts the home screen of a wristband companion app: it shows one home fragment, reconnects to
 * the last bracelet by its stored MAC address, and receives the bracelet's data callbacks for
 * steps, sleep, heart rate, blood pressure, blood oxygen, temperature, sport results, battery,
 * targets and music keys. Incoming records are upserted into LitePal tables by date and timestamp,
 * first-seen records are queued on DataUploader, and broadcasts tell other screens to refresh.
 * onCreate registers the BraceletManager callbacks, EventBus and a BroadcastReceiver, and
 * onDestroy removes all three. Connection events arrive over EventBus and drive the bind
 * handshake: pairing if needed, a bind command, and on bind success the settings, sync and server
 * configuration requests.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.View;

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
import com.lanvano.health.android.HomeFragment;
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
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.initLocalData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * 首页主页面
 */
public class MainActivity1 extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment currently shown in content_frame. switchContent compares the target against it, so
     * asking for the fragment already on screen does nothing.
     */
    protected Fragment mContent;
    /**
     * Public entry point that uses mContent as the source fragment, so callers only name the
     * fragment they want shown.
     */
    public void switchContent(Fragment to) {
        switchContent(mContent, to);
    }

    /**
     * Created in onCreate and passed to the first switchContent call, which adds it because
     * mContent is still null.
     */
    HomeFragment mHomeFragment;
    /**
     * Request code for the privacy policy screen launched from onCreate; onActivityResult matches
     * it to continue with the profile and notification checks.
     */
    private final int REQUEST_PRIVACY_POLICY = 110;
    /**
     * Request code used when requstPermissions opens the system screen for installing unknown apps
     * on Android O and above.
     */
    private final int REQUEST_MANAGE_UNKNOWN_APP_SOURCES = 111;

    protected FragmentManager mFragmentManager;
    /**
     * Copied from key_privacy_policy in onCreate. While false, startNoticeServices starts only
     * CallService and skips the notification access check.
     */
    private boolean isAgree;

    /**
     * Set when the profile completion screen is launched, so completeMaterial opens it at most
     * once for this activity instance even if several triggers fire.
     */
    private boolean isCompleteMaterial;

    /**
     * Runs under mLock. Fragments are hidden and shown instead of replaced, so each keeps its
     * state. With a null source (the first call) the target is simply added; later calls hide the
     * source and either add the target on first use or show it if already added.
     * commitAllowingStateLoss lets the commit go through after onSaveInstanceState, when a plain
     * commit would throw.
     */
    private void switchContent(Fragment from, Fragment to) {
        synchronized (mLock) {
            if (mContent != to) {
                if (from != null) {
                    mContent = to;
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    if (!to.isAdded()) {
                        transaction.hide(from).add(R.id.content_frame, to).commitAllowingStateLoss();
                    } else {
                        transaction.hide(from).show(to).commitAllowingStateLoss();
                    }
                } else {
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.add(R.id.content_frame, to).commitAllowingStateLoss();
                    mContent = to;
                }
            }
        }
    }

    /**
     * Opens CompleteMaterialActivity only for a logged-in user whose birthday is empty. Called
     * from onCreate when the policy is already accepted, after the privacy policy screen returns,
     * and on the user-info-change broadcast.
     */
    private void completeMaterial() {
        if (MainService.getLoginState() && !isCompleteMaterial) {
            if (TextUtils.isEmpty(UserBean.getInstance().birthday)) {
                isCompleteMaterial = true;
                startActivity(new Intent(MainActivity1.this, CompleteMaterialActivity.class));
            }
        }
    }

    /**
     * data is the configuration JSON returned by the server in onBindReceived, or an empty string
     * from onResume, which skips parsing. The KEY_BASESTATUS map is read by integer keys, and the
     * entry 111 is kept in isSupportWeather for the location-change branch of mReceiver.
     * Afterwards the method always reloads today's newest stored records.
     */
    private void updateUI(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                HashMap<Integer, Boolean> baseStatusMap = initLocalData.getConfig(data).get("KEY_BASESTATUS");
                if (baseStatusMap != null && baseStatusMap.size() > 0) {
                    Boolean supportsTemperature = baseStatusMap.get(110);
                    Boolean supportsBloodOxygen = baseStatusMap.get(104);
                    Boolean supportsBloodPressure = baseStatusMap.get(100);
                    // Map.get returns null for a missing key, so isSupportWeather can become null;
                    // mReceiver checks for null before unboxing it.
                    isSupportWeather = baseStatusMap.get(111);
                    if ((supportsTemperature != null && supportsTemperature) ||
                            (supportsBloodPressure != null && supportsBloodPressure && supportsBloodOxygen != null && supportsBloodOxygen) ||
                            (supportsBloodPressure != null && supportsBloodPressure && supportsBloodOxygen != null && !supportsBloodOxygen) ||
                            (supportsBloodPressure != null && supportsBloodPressure) || (supportsBloodOxygen != null && supportsBloodOxygen)) {
                    }
                }
            } catch (JSONException e) {
                // A malformed configuration string is only logged; the database refresh below
                // still runs.
                e.printStackTrace();
            }
        }
        // Today's date in the form kept in the date columns. Each query orders by timestamps
        // descending, so index 0 is the latest record of the day.
        String last = DateUtils.getSystemDataATime();
        List<SportsRowItem> list = DataSupport.order("timestamps desc").where("date=?", last).find(SportsRowItem.class);
        if (list != null && list.size() > 0) {
            // Passing null when nothing was stored today makes initStep return early and leaves
            // curStep as it was.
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
        // initSleep runs its own query for today's date.
        initSleep();
        List<BloodPRowItem> bpList = DataSupport.order("timestamps desc").where("date=?", last).find(BloodPRowItem.class);
        if (bpList != null && bpList.size() > 0) {
        }
        List<BloodORowItem> boList = DataSupport.order("timestamps desc").where("date=?", last).find(BloodORowItem.class);
        if (boList != null && boList.size() > 0) {
        }
        // Reschedules the next bracelet alarm each time the screen refreshes.
        initClock();
    }

    /**
     * Starts the uploader only when three conditions hold: network available, a bracelet serial
     * number known, and the HoinIOT connection up. If any check fails the method returns without
     * starting it. Models queued in the data callbacks stay queued on the DataUploader singleton.
     */
    private void uploadData() {
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (TextUtils.isEmpty(WristbandProtocol.getBraceletSN())) {
            return;
        }
        if (!HoinIOT.getInstance(getApplicationContext()).isConnect()) {
            return;
        }
        DataUploader.getInstance(App.getContext()).start();
        return;

    }


    /**
     * Delivered on the main thread. Any pending refresh-timeout message is removed first, and a
     * finished refresh stores the current time in milliseconds under key_last_upload_timemillis.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessageEvent(EvenActingMessag event) {
        myHandler.removeMessages(MSG_REFRESH_TIMEOUT);
        if (event.getType() == EventMessageType.REFRESH_FINISH) {
            Settings.bracelet().putLong("key_last_upload_timemillis", System.currentTimeMillis());
        } else if (event.getType() == EventMessageType.REFRESH_FAIL) {
        }
    }

    /**
     * Clears any pending reconnect check (message 0) first, so repeated calls keep at most one
     * pending. If connected and a battery level was received, that level is replayed through
     * onBatteryReceived. If not connected, a remembered MAC exists and Bluetooth is on, a recheck
     * is posted after 2 × 60 × 1000 = 120000 ms.
     */
    private void initConnectStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        myHandler.removeMessages(0);
        if (BraceletManager.getManager().isConnected()) {
            // battery is 0 until the first report arrives, so the replay happens only after a real
            // reading.
            if (battery > 0) {
                onBatteryReceived(BatteryMode.CHARGING, battery);
            }
        } else {
            if (TextUtils.isEmpty(mac)) {
                return;
            }
            if (adapter != null && adapter.isEnabled()) {
                myHandler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
            }
        }
        // The stored device name is read here, but the result is not kept.
        Settings.bracelet().getString("key_latst_connected_name", "");
    }


    /**
     * CallService is started every time. The notification access check runs only after the privacy
     * policy was accepted. Called once all permissions are held, or from
     * onRequestPermissionsResult.
     */
    private void startNoticeServices() {
        startService(new Intent(this, CallService.class));
        if (isAgree) {
            checkNotification();
        }
    }

    /**
     * Counterpart of startNoticeServices, called from onDestroy.
     */
    private void stopNoticeServices() {
        stopService(new Intent(this, CallService.class));
    }

    /**
     * Without notification listener access the user is sent to the system settings page; with
     * access, the collector service is made sure to run.
     */
    private void checkNotification() {
        if (!NotificationService.isEnabled(MainActivity1.this)) {
            NotificationService.openNotificationAccess(MainActivity1.this);
        } else {
            NotificationService.ensureCollectorRunning(MainActivity1.this);
        }
    }

    /**
     * Each return to the screen refreshes today's values from the database, asks a connected
     * bracelet for a full sync (ALL), keeps the notification collector alive and tries an upload.
     * onPause later sends CLOSE, which only goes through after an ALL sync.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUI("");
        syncBraceletData(SyncDataMode.ALL);
        NotificationService.ensureCollectorRunning(getApplicationContext());
        uploadData();
    }

    /**
     * Picks the first enabled clock, in findAll order, whose repeat mask includes today and whose
     * time is later than now, then schedules it. Times are compared in minutes since midnight.
     * Example at 08:30 (510): a 07:00 clock (420) is skipped and a 09:15 clock (555) is chosen. If
     * no clock qualifies, nothing new is scheduled.
     */
    private void initClock() {
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week runs from 0 for
        // Sunday to 6 for Saturday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        DebugLogger.d(TAG, "week=" + week + ",HOUR:" + curHour + "," + curMinute);
        List<ClockRowItem> list = DataSupport.findAll(ClockRowItem.class);
        ClockRowItem objIte = null;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ClockRowItem item = list.get(i);
            // Only clocks switched on (opened equal to SwithMode.ON's ordinal) whose repeat byte
            // has today's bit set are considered.
            if (item.getOpened() == SwithMode.ON.ordinal() && compareWeek((byte) item.getRepeat(), week)) {
                if (item.getHour() * 60 + item.getMinute() > curHour * 60
                        + curMinute) {
                    objIte = item;
                    break;
                }
            }
        }
        if (objIte == null) {
            return;
        }
        showClock(objIte);
    }

    /**
     * Splits a byte into eight 0/1 values, least significant bit first. Example: 0x05 gives
     * [1,0,1,0,0,0,0,0]. The arithmetic shift can carry sign bits, but only bits 0 to 7 are read,
     * so the mask of 1 keeps each result exact.
     */
    private byte[] getBit(byte by) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) ((by >> i) & 0x1);
        }
        return result;
    }

    /**
     * The repeat mask is Monday-first: Monday to Saturday (week 1 to 6) map to bits 0 to 5, and
     * Sunday (week 0) maps to bit 6. Example with repeat 0x41 (bits 0 and 6): Monday gives index
     * 0, set, true; Sunday gives index 6, set, true; Tuesday gives index 1, clear, false. For
     * weeks 0 to 6 the index stays below 8, so the false branch only covers out-of-range input.
     */
    private boolean compareWeek(byte repeat, int week) {
        byte[] mByte = getBit(repeat);
        int index = 0;
        if (week == 0) {
            index = 6;
        } else {
            index = week - 1;
        }
        if (index < mByte.length) {
            return mByte[index] == 1 ? true : false;
        } else {
            return false;
        }
    }

    private void showClock(ClockRowItem item) {
        startAlarm(item);
    }

    /**
     * Schedules one exact RTC_WAKEUP alarm that broadcasts ACTION_CLOCK_CLEAN; mReceiver answers
     * it with initClock, which schedules the following clock. Request code 0 with
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent, so only one alarm is pending at a
     * time. On API 23 and above setExactAndAllowWhileIdle lets it fire during Doze.
     */
    private void startAlarm(ClockRowItem item) {
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_CLOCK_CLEAN);
        PendingIntent mSender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only hour and minute are overwritten, so the current seconds and milliseconds remain.
        // The alarm therefore fires within that minute at the same second offset as now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, item.getHour()); // 设置小时数
        calendar.set(Calendar.MINUTE, item.getMinute()); // 分钟数
        long times = calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= 23) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, times, mSender);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, times, mSender);
        }
    }

    /**
     * CLOSE reaches the bracelet only if the last sync sent was ALL; after a single-type sync
     * started from a tile it is not sent (see syncBraceletData).
     */
    @Override
    protected void onPause() {
        super.onPause();
        syncBraceletData(SyncDataMode.CLOSE);
    }

    /**
     * Undoes everything onCreate registered: the BraceletManager callbacks, CallService, EventBus
     * and mReceiver. unregisterReceiver throws if registerRecever never ran, so both must stay
     * paired.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
        stopNoticeServices();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
    }


    /**
     * Callbacks are registered before connecting, so any data the connection produces already has
     * this activity as a listener.
     */
    private void bindService() {
        addCallabcks();
        startAutoConnect();
    }

    /**
     * Runs only with a remembered MAC and Bluetooth enabled. It prefers the bonded BluetoothDevice
     * whose address matches and otherwise connects by the MAC string. Called from bindService,
     * when Bluetooth turns on, and after a failed bind result.
     */
    private void startAutoConnect() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (!TextUtils.isEmpty(mac) && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Iterator<BluetoothDevice> it = devices.iterator();
            BluetoothDevice device = null;
            while (it.hasNext()) {
                BluetoothDevice temp = it.next();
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
    }

    private void unbindService() {
        removeCallbacks();
    }

    /**
     * Each string equals the name of a public method of this class. removeCallbacks lists the same
     * fourteen names, so a new callback needs an entry in both.
     */
    private void addCallabcks() {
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
        BraceletManager.getManager().addCallback("onSyncBodyTemperatureReceive", this);
        BraceletManager.getManager().addCallback("onMusicControl",this);
        BraceletManager.getManager().addCallback("onSyncSportsResultReceiver", this);
    }

    private void removeCallbacks() {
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
        BraceletManager.getManager().removeCallback("onSyncBodyTemperatureReceive", this);
        BraceletManager.getManager().removeCallback("onMusicControl",this);
        BraceletManager.getManager().removeCallback("onSyncSportsResultReceiver", this);
    }


    /**
     * Last battery percentage reported by the bracelet. It is static, so it outlives this activity
     * instance; 0 means no report yet.
     */
    private static int battery;

    /**
     * Routes home tile taps. The blood pressure, heart rate and blood oxygen tiles first request a
     * sync of that single data type, so the opened screen can receive fresh readings. That also
     * changes mSyncMode, which decides whether onPause sends CLOSE.
     */
    @Override
    public void onClick(View v) {
        DebugLogger.d(TAG, "Device connect status isConnected="
                + BraceletManager.getManager().isConnected() + "  isBond" + "=" + BraceletManager.getManager().isBonded());
        switch (v.getId()) {
            case R.id.blood_p_hv: // 血压
                syncBraceletData(SyncDataMode.BLOODPRESSURE);
                startActivity(new Intent(MainActivity1.this,
                        BloodPressureActivity.class));
                break;
            case R.id.iv_share: // 运动记录
                startActivity(new Intent(MainActivity1.this, SportsRecorderActivity.class));
                break;
            case R.id.heartrate_hv: // 心率
                syncBraceletData(SyncDataMode.HEARTRATE);
                startActivity(new Intent(MainActivity1.this, HeartRateActivity.class));
                break;
            case R.id.sleep_hv: // 睡眠
                startActivity(new Intent(MainActivity1.this, SleepActivity.class));
                break;
            case R.id.clock_hv:// 闹钟
                if (BraceletManager.getManager().isConnected()) {
                    startActivity(new Intent(MainActivity1.this, ClockActivity.class));
                } else {
                    ToastUtils.showShort(getApplicationContext(), getString(R.string.disconnected_band));
                }
                break;
            case R.id.app_push_hv: // 应用推送
                startActivity(new Intent(MainActivity1.this,
                        MessagepushActivity.class));
                break;
            case R.id.battery_hv:  // 设备
                // Asks the adapter to turn Bluetooth on and opens no screen; the later STATE_ON
                // broadcast in mReceiver starts the auto-connect.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                } else {
                    String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
                    // The bind screen opens only when no MAC is remembered and nothing is
                    // connected; otherwise device settings opens, with syncTimes, which stays null
                    // until a sync finishes.
                    if (TextUtils.isEmpty(mac) && !BraceletManager.getManager().isConnected()) {
                        startActivity(new Intent(MainActivity1.this, BindDeviceActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity1.this, DeviceSettingsActivity.class).putExtra("sync_time", syncTimes));
                    }
                }
                break;
            case R.id.blood_o_hv: // 血氧
                // Returns silently if the bracelet has not reported blood oxygen support or its
                // command sender is not ready.
                if (!isAvailableBloodOxygen()) return;
                syncBraceletData(SyncDataMode.BLOODOXYGEN);
                startActivity(new Intent(MainActivity1.this, BloodOxygenActivity.class));
                break;
            case R.id.head_iv: // 个人信息
                startActivity(new Intent(MainActivity1.this, MyActivity.class));
                break;
            case R.id.run_btn://运动
                // Both sport tiles require a remembered bracelet; isBandDevice shows the "please
                // bind" toast otherwise.
                if (!isBandDevice()) {
                    return;
                }
                startActivity(new Intent(MainActivity1.this, SportActivity.class));
                break;
            case R.id.rl_sport: //运动
                if (!isBandDevice()) {
                    return;
                }
                startActivity(new Intent(MainActivity1.this, SportActivity.class));
                break;
            case R.id.step_ll: //步行
                startActivity(new Intent(MainActivity1.this, StepActivity.class));
                break;
            case R.id.temp_hv: //体温
                startActivity(new Intent(MainActivity1.this, BodyTempActivity.class));
                break;
        }
    }

    /**
     * On API 23 and above: on Android O and above it first opens the install-unknown-apps settings
     * if installs are not allowed, then if any permission in authComArr is missing it requests the
     * whole list and returns. startNoticeServices then runs from onRequestPermissionsResult. Below
     * API 23, or when everything is granted, the notice services start at once.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri packageURI = Uri.parse("package:" + getPackageName());

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                        startActivityForResult(intent, REQUEST_MANAGE_UNKNOWN_APP_SOURCES);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //无权限 申请权限
            if (!hasCompletePhoneAuth()) {
                requestPermissions(authComArr, REQUEST_CODE_PRERMISSION);
                return;
            }
        }
        startNoticeServices();
    }

    /**
     * True when a bracelet MAC is remembered; otherwise it shows a toast and returns false.
     */
    private boolean isBandDevice() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (TextUtils.isEmpty(mac)) {
            ToastUtils.showShort(getApplicationContext(), R.string.please_band_device);
            return false;
        }
        return true;
    }


    /**
     * Returns false at the first permission in authComArr that is not granted, and true only when
     * every entry is granted.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Message codes for myHandler; code 0 is the reconnect check posted by initConnectStatus.
     */
    private final int MSG_BIND_DEVICE = 1;
    private final int MSG_REFRESH_TIMEOUT = 2;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled on the main looper. MSG_BIND_DEVICE arrives 15 s after sendBindCmd.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reconnect check from initConnectStatus; it returns early when the bracelet is still
            // disconnected and the activity is finishing.
            if (msg.what == 0) {
                if (!BraceletManager.getManager().isConnected()) {
                    if (isFinishing()) {
                        return;
                    }
                }
            } else if (msg.what == MSG_BIND_DEVICE) {
                // If the bracelet is connected but not yet bonded, the bind command is sent again.
                // sendBindCmd reschedules this same message, so the retry repeats every 15 s until
                // the bracelet is bonded or disconnected.
                if (BraceletManager.getManager().isConnected()) {
                    if (!BraceletManager.getManager().isBonded()) {
                        sendBindCmd();
                    } else {
                    }
                } else {
                }
            } else if (msg.what == MSG_REFRESH_TIMEOUT) {
            }
        }
    };
    /**
     * Parses the yyyy-MM-dd date strings carried by bracelet records, using the default time zone.
     * Shared by getDate and the data callbacks.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each level is null-checked before use, so the method returns false while the command sender
     * or its function list is missing.
     */
    private boolean isAvailableBloodOxygen() {
        return BraceletManager.getManager().getCmdSender() != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions()
                != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableBloodOxygen();
    }

    /**
     * Back moves the whole task to the background instead of finishing, so this activity, its
     * callbacks and the bracelet connection stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * HH:mm time of the last finished sync, set in onSyncStatusReceived and passed to
     * DeviceSettingsActivity.
     */
    private String syncTimes;

    /**
     * The goal comes from key_target with a default of 8000. A goal of 0 or a null record returns
     * early; otherwise curStep takes the record's step count.
     */
    private void initStep(SportsRowItem lastSports) {
        int target = Settings.bracelet().getInt("key_target", 8000);
        if (target == 0) {
            return;
        }
        if (lastSports == null) {
            return;
        }
        curStep = lastSports.getStep();
        int cal = lastSports.getCalorie();
    }

    /**
     * Reset to 0 by showDisConnectedView and set by initStep.
     */
    private int curStep;

    /**
     * Looks up today's sleep row; the first match is taken when one exists.
     */
    private void initSleep() {
        String last = DateUtils.getSystemDataATime();
        if (last != null) {
            List<SleepRowItem> list = DataSupport.where("date=?", last).find(SleepRowItem.class);
            if (list != null && list.size() > 0) {
                SleepRowItem item = list.get(0);
            }
        }
    }

    private void initHeartRate(HeartrateRowItem lastHeartrate) {
        if (lastHeartrate == null) {
            return;
        }
    }

    private void initTemperature(BodyTemperatureRowItem lastTemperature) {
        if (lastTemperature == null) {
            return;
        }
    }

    /**
     * Resets the step count and refreshes the connection status. It is also called after a
     * successful connection, where initConnectStatus replays the cached battery level.
     */
    private void showDisConnectedView() {
        curStep = 0;
        initConnectStatus();
    }

    /**
     * Delivered on the main thread once BLE connects. If key_is_need_pair is true and the device
     * is not in the system bonded set, system pairing starts, and the bind command is sent later
     * when mReceiver sees BOND_BONDED. Otherwise the bind command goes out at once. Without a
     * command sender nothing is sent and only a log line is written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected ev) {
        if (BraceletManager.getManager().getCmdSender() != null) {
            DebugLogger.e("onConnectionStateChange", "BluetoothGatt status=2" + " onDeviceConnected !!!!");
            BluetoothDevice curDevice = BraceletManager.getManager().getConnectedDevice();
            Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            boolean isBonded = false;
            if (devices != null) {
                isBonded = devices.contains(curDevice);
            }
            boolean isNeedPair = Settings.bracelet().getBoolean("key_is_need_pair", false); // 是否需要系统配对
            Settings.bracelet().getString("key_latst_connected_name", "");
            if (isNeedPair && !isBonded) {
                curDevice.createBond();
            } else {
                sendBindCmd();
            }
            showDisConnectedView();
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }

    /**
     * Resets the sender's commands, picks Chinese when the locale language is "zh" and English
     * otherwise, and sends the bind command. The 15 s MSG_BIND_DEVICE check is rescheduled even
     * when the sender is null; removeMessages first keeps at most one pending.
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
            // is12Hour is negated again when passed, so bindDevice gets true when the phone uses
            // 24-hour time.
            boolean is12Hour = !DateFormat.is24HourFormat(this);
            BraceletManager.getManager().getCmdSender().bindDevice(!is12Hour, imei, com.android.lanvofen.blecorelib.utils.ContextUtil.getLocalMacAddress(), languageMode, Settings.bracelet().getString("key_latst_connected_mac", ""));
        }
        myHandler.removeMessages(MSG_BIND_DEVICE);
        myHandler.sendEmptyMessageDelayed(MSG_BIND_DEVICE, 15 * 1000);
    }

    /**
     * Besides the shared disconnect handling, the step and heart rate views are reset with null
     * records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected ev) {
        showDisConnectedView();
        initStep(null);
        initHeartRate(null);
    }

    /**
     * A link loss, an error and an unsupported device are all handled like a plain disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss ev) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error ev) {
        showDisConnectedView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported ev) {
        showDisConnectedView();
    }

    /**
     * Runs on the UI thread. For each record, a StepModel is queued for upload when no row exists
     * for the same date and timestamps, or when the step count grew. The row is then upserted with
     * the new values whatever they are. The daily StepRowItem keeps the highest step count seen
     * for that date: stored 1200 with incoming 1500 updates it; incoming 1000 leaves it. The last
     * record in the list then feeds initStep.
     */
    public void onSportsDataReceived(final List<Sports> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SportsRowItem lastSports = null;
                for (Sports sports : list) {
                    List<SportsRowItem> history = DataSupport.where("date=? AND timestamps=?", sports.getDate(), String.valueOf(sports.getTimestamps())).find(SportsRowItem.class);
                    if (history.size() == 0 || history.get(0).getStep() < sports.getStep()) {
                        StepModel model = new StepModel();
                        model.calories = sports.getCalorie();
                        model.distance = sports.getDistance();
                        model.stepCount = sports.getStep();
                        // The timestamps value is read as minutes since midnight; see getDate.
                        model.date = getDate(sports.getDate(), sports.getTimestamps());
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(model);
                    }
                    lastSports = new SportsRowItem();
                    lastSports.initSports(sports);
                    lastSports.saveOrUpdate("date=? AND timestamps=?", sports.getDate(), String.valueOf(sports.getTimestamps()));
                    try {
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
                            // A date that fails to parse skips only that record's daily step row;
                            // its sports row is already saved.
                            calendar.setTime(dateFormat.parse(sports.getDate()));
                            StepRowItem stepRowItem = new StepRowItem();
                            stepRowItem.setDate(sports.getDate());
                            stepRowItem.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
                            stepRowItem.setYear(calendar.get(Calendar.YEAR));
                            // Calendar.MONTH is zero-based, so 1 is added to store months 1 to 12.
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
     * Runs on the UI thread and ignores beans without sleep segments. Duration is deep plus light
     * time, for example 120 + 300 = 420 in the bracelet's units; wake time is stored but not
     * added. Start and end come from the first and last segment, and all segments are saved as
     * JSON. A SleepModel is queued only when no row exists yet for the date, and the row is then
     * upserted by date.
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
                            SleepModel sleepModel = new SleepModel();
                            sleepModel.sleepList = list;
                            // sTime and eTime go through getDate, so they are treated as minutes
                            // since midnight on the record's date.
                            sleepModel.sleepStartTime = getDate(sleepBean.getDate(), sleepBean.getsTime()).getTime();
                            sleepModel.sleepEndTime = getDate(sleepBean.getDate(), sleepBean.geteTime()).getTime();
                            DataUploader.getInstance(getApplicationContext()).addProtocolModel(sleepModel);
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
     * Runs on the calling thread; only the final broadcast is posted to the UI thread. Readings
     * with a non-positive high or low value are skipped. A row with the same date and timestamps
     * is updated in place without uploading, while a new row is saved and queued. The broadcast
     * depends on the list's last element: for [valid, invalid] no broadcast is sent.
     */
    public void onBloodPressureReceived(final List<BloodPressure> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        BloodPressure bp = null;
        for (int i = 0; i < list.size(); i++) {
            bp = list.get(i);
            if (bp.getLow() <= 0 || bp.getHigh() <= 0) {
                continue;
            }
            try {
                List<BloodPRowItem> list1 = DataSupport.where("date=? AND timestamps=?", bp.getDate(), String.valueOf(bp.getTimestamps())).find(BloodPRowItem.class);
                boolean isUpdate = false;
                BloodPRowItem temp;
                if (!list1.isEmpty()) {
                    temp = list1.get(0);
                    isUpdate = true;
                } else {
                    temp = new BloodPRowItem();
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
                    BloodPressureModel bloodPressureModel = new BloodPressureModel();
                    bloodPressureModel.hBloodPressure = (byte) bp.getHigh();
                    bloodPressureModel.lBloodPressure = (byte) bp.getLow();
                    bloodPressureModel.date = getDate(bp.getDate(), bp.getTimestamps());
                    DataUploader.getInstance(getApplicationContext()).addProtocolModel(bloodPressureModel);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (bp != null && bp.getLow() > 0 && bp.getHigh() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE"));
                }
            });
        }
    }

    /**
     * Same flow as blood pressure: non-positive values are skipped, an existing
     * date-and-timestamps row is updated without upload, a new row is saved and queued, and the
     * broadcast depends on the last element being positive.
     */
    public void onBloodOxygenReceived(final List<BloodOxygen> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        BloodOxygen bo = null;
        for (int i = 0; i < list.size(); i++) {
            bo = list.get(i);
            if (bo.getValue() <= 0) {
                continue;
            }
            try {
                List<BloodORowItem> list1 = DataSupport.where("date=? AND timestamps=?", bo.getDate(), String.valueOf(bo.getTimestamps())).find(BloodORowItem.class);
                boolean isUpdate = false;
                BloodORowItem temp;
                if (!list1.isEmpty()) {
                    temp = list1.get(0);
                    isUpdate = true;
                } else {
                    temp = new BloodORowItem();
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
                    BloodOxygenModel bloodOxygenModel = new BloodOxygenModel();
                    bloodOxygenModel.bloodOxygen = (byte) bo.getValue();
                    bloodOxygenModel.date = getDate(bo.getDate(), bo.getTimestamps());
                    DataUploader.getInstance(getApplicationContext()).addProtocolModel(bloodOxygenModel);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (bo != null && bo.getValue() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"));
                }
            });
        }
    }

    /**
     * Runs on the UI thread. Zero readings are skipped, and a HeartRateModel is queued only when
     * no row exists for the date and timestamps. Every kept reading is then upserted. The view
     * refresh and broadcast happen only if at least one non-zero reading was present.
     */
    public void onHeartrateReceived(final List<Heartrate> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HeartrateRowItem lastHeartrate = null;
                for (Heartrate heartrate : list) {
                    if (heartrate.getHeartrate() == 0) {
                        continue;
                    }
                    List<HeartrateRowItem> history = DataSupport.where("date=? AND timestamps=?", heartrate.getDate(), String.valueOf(heartrate.getTimestamps())).find(HeartrateRowItem.class);
                    if (history.isEmpty()) {
                        HeartRateModel heartRateModel = new HeartRateModel();
                        heartRateModel.date = getDate(heartrate.getDate(), heartrate.getTimestamps());
                        heartRateModel.heartRate = (short) heartrate.getHeartrate();
                        DataUploader.getInstance(getApplicationContext()).addProtocolModel(heartRateModel);
                    }
                    lastHeartrate = new HeartrateRowItem();
                    lastHeartrate.initHeartRate(heartrate);
                    lastHeartrate.saveOrUpdate("date=? AND timestamps=?", heartrate.getDate(), String.valueOf(heartrate.getTimestamps()));
                }
                if (lastHeartrate == null) {
                    return;
                }
                initHeartRate(lastHeartrate);
                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_HEARTRATE"));
            }
        });
    }

    /**
     * A null or empty list still sends the sport update broadcast, so receivers refresh either
     * way. Serial number and user id default to "0" when unknown. Rows are upserted by timestamp,
     * serial number and user id, and one broadcast is sent per record saved, so three records give
     * three broadcasts.
     */
    public void onSyncSportsResultReceiver(List<SportOverData> list) {
        DebugLogger.d(TAG, "list=" + list);
        if (list == null) {
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            return;
        }
        if (list.size() == 0) {
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            return;
        }
        String sn = "0";
        String userId = "0";
        if (UserBean.getInstance().deviceBean != null && !TextUtils.isEmpty(UserBean.getInstance().deviceBean.sn)) {
            sn = UserBean.getInstance().deviceBean.sn;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userId = UserBean.getInstance().userid;
        }

        for (SportOverData sportOverData : list) {
            try {
                SportsOverDataItem item = new SportsOverDataItem();
                item.initSpotsOverData(sportOverData);
                item.setSn(sn);
                item.setUserid(userId);
                item.setSportId(sportOverData.getSportId());
                item.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(sportOverData.getTimestamp()), sn, userId);
                DebugLogger.d(TAG, "onSyncSportsResultReceiver: " + new Gson().toJson(item));
                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_SPORT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-positive temperatures are skipped. Unlike the sport handler, sn is taken from deviceBean
     * whenever it exists, even when empty. Rows are upserted by timestamps, sn and user id on the
     * calling thread. item ends as the last valid reading, and the UI step returns early when
     * there was none.
     */
    public void onSyncBodyTemperatureReceive(List<TemperatureBean> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }

        BodyTemperatureRowItem item = null;

        for (TemperatureBean temperatureBean : list) {
            if (temperatureBean.getTemperature() <= 0) {
                continue;
            }
            item = new BodyTemperatureRowItem();
            item.initBodyTemperature(temperatureBean);
            String sn = "0";
            String userId = "0";
            if (UserBean.getInstance().deviceBean != null) {
                sn = UserBean.getInstance().deviceBean.sn;
            }
            if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
                userId = UserBean.getInstance().userid;
            }

            item.setSn(sn);
            item.setUserid(userId);
            DebugLogger.d("MainActivity", sn + "+++++USERID:" + userId);
            item.saveOrUpdate("timestamps=? AND sn=? AND userid=?", String.valueOf(temperatureBean.getTimestamps()), sn, userId);
        }
        DebugLogger.d(TAG, "onSyncBodyTemperatureReceive: " + new Gson().toJson(list));
        BodyTemperatureRowItem finalItem = item;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalItem == null) {
                    return;
                }
                initTemperature(finalItem);
                sendBroadcast(new Intent("com.android.lanvofen.ACTION_UPDATE_BODY_TEMPERATURE"));
            }
        });
    }

    /**
     * Only the percentage is kept; the mode is dropped. initConnectStatus later replays the stored
     * level with CHARGING.
     */
    public void onBatteryReceived(BatteryMode mode, final int percent) {
        battery = percent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * On SUCCESS the firmware and UI versions are stored. If the bound MAC differs from the
     * remembered one, local history is cleared before the new MAC is saved, so records of two
     * bracelets do not mix. The bracelet is then asked for message switches and step target, and
     * receives person info, a full sync and the language. A sport result sync follows after 5 s,
     * and a location-change broadcast starts the weather flow. Any result other than WAIT
     * disconnects and retries the auto-connect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc ev) {
        if (ev.result == ResultMode.SUCCESS) {
            Settings.bracelet().putString("key_soft_version", ev.softVersion);
            Settings.bracelet().putString("key_ui_version", ev.uiVersion);
            SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
            DebugLogger.d(TAG, "项目编号：" + softwareInfo.getDeviceSeq());
            String mac = BraceletManager.getManager().getDeviceAddress();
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
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
                }
            }, 5 * 1000);
            sendBroadcast(new Intent("com.android.lanvofen.ACTION_LOCATION_CHANGE"));
            // Traced: softVersion "2.3.15" splits into ["2","3","15"]; the first part is dropped
            // and "1" is put in front, giving "1315".
            String[] vSplit = ev.softVersion.split("\\.");
            StringBuffer newVersion = new StringBuffer();
            newVersion.append("1");
            if (vSplit.length > 0) {
                for (int i = 1; i < vSplit.length; i++) {
                    newVersion.append(vSplit[i]);
                }
            }
            // The device sequence is written as uppercase hex with a 0x prefix, for example 255
            // gives "0xFF".
            String hex = "0x" + Integer.toHexString(softwareInfo.getDeviceSeq())
                    .toUpperCase();
            NetWorkManager.getInstance().queryConfigure(hex, newVersion.toString(), "lanvano",
                    ContextUtil.getAppVersionName(this), 2,
                    BraceletManager.getManager().getDeviceAddress(), new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The configuration string is cached for this device sequence and then
                            // applied by updateUI on the UI thread, because the callback thread is
                            // not guaranteed to be the main one.
                            if (o instanceof String) {
                                try {
                                    DebugLogger.d(TAG, (String) o);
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
        } else if (ResultMode.WAIT != ev.result) {
            BraceletManager.getManager().disconnect();
            startAutoConnect();
        }
    }

    /**
     * Deletes eight local tables when a different bracelet binds. Body temperature and sports
     * result rows are not deleted here; they carry a serial number.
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
     * On FINISH the current HH:mm time is kept in syncTimes for the device settings screen.
     */
    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == SyncStatusMode.START) {
                } else if (status == SyncStatusMode.FINISH) {
                    syncTimes = TimeUtils.getTimeHHmmAtTimes();
                }
            }
        });
    }

    /**
     * A target of 0 is stored as the default 8000, so initStep's zero check does not stop the step
     * view after a bracelet report.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target == 0 ? 8000 : target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Last sport result queued for upload. Results are matched by start time, so repeated
     * deliveries of one session upload once per activity instance.
     */
    private SportsReult lastSportsResult;

    /**
     * The upload is deduplicated against lastSportsResult only; the local SportsResultItem is
     * upserted by start time and bracelet serial number on every delivery.
     */
    public void onSportsResultReceiver(SportsReult result) {
        if (lastSportsResult == null || lastSportsResult.getStartTime() != result.getStartTime()) {
            SportsResultModel sportsResultModel = new SportsResultModel();
            sportsResultModel.result = result;
            DataUploader.getInstance(App.getContext()).addProtocolModel(sportsResultModel);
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
        item.setMinit(result.getDuration());
        item.setMode(result.getSportsState().ordinal());
        item.setSportMinit(result.getSportsTime());
        item.setStartTime(result.getStartTime());
        item.setStepNum(result.getStep());
        item.saveOrUpdate("starttime=? AND sn=?", String.valueOf(result.getStartTime()), item.getSn());
        DebugLogger.d(TAG, "onSyncSportsResultReceiver: " + "11111111");
    }

    public void onSportsPeiSpeedReceive(SportsUnitMode mode, long timestamp, List<Integer> data) {

    }

    public void onSportsProcessDataReceive(SprotProcessBean processData) {

    }

    /**
     * When a sport session stops, the result, heart and speed data are requested with the same
     * flags used after binding.
     */
    public void onSportsStateChangeReceive(SportsMode sportsMode, SportsState state) {
        if (state == SportsState.STOP) {
            BraceletManager.getManager().getCmdSender().syncSportResultData(SportResultState.SPORTS_RESULT_DATA | SportResultState.SPORTS_HEART_DATA | SportResultState.SPORTS_GONGZHI_SPEED);
        }
    }

    /**
     * Stores the bracelet's message push switches as one object under key_msg_switch.
     */
    public void onMessageSwitchReceived(List<MsgSwith> list) {
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /**
     * Public sender for phone notifications. The message is dropped when no bracelet is connected
     * or the command sender is missing.
     */
    public void sendMessageNotice(MessageMode type, String msg) {
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendMessage(type, msg);
        }
    }

    /**
     * Forwards a call answer or hang-up status under the same connection guard as
     * sendMessageNotice.
     */
    public void sendHangupCall(CallStatusMode status) {
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().answerOrHangupCall(status);
        }
    }

    public static final String ACTION_UNBIND_DEVICE = "com.android.lanvofen.action.UNBIND";
    /**
     * Last sync mode sent to the bracelet; syncBraceletData reads it to decide whether CLOSE is
     * sent.
     */
    private SyncDataMode mSyncMode;


    /**
     * Maps bracelet music keys to media actions through MusicControlManager; other modes are
     * ignored.
     */
    public void onMusicControl(MusicControlMode mode) {
        DebugLogger.d(TAG, "onMusicControl: " + mode);
        switch (mode) {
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
            default:
                break;
        }
    }

    /**
     * Sends a sync request only when connected and a command sender exists. CLOSE is sent only
     * when the last mode sent was ALL. Example: tapping the heart rate tile sets mSyncMode to
     * HEARTRATE, so the onPause that follows does not send CLOSE; after onResume's ALL it does.
     */
    private void syncBraceletData(SyncDataMode mode) {
        if (BraceletManager.getManager() != null && BraceletManager.getManager().isConnected()) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                if (mode == SyncDataMode.CLOSE && mSyncMode != SyncDataMode.ALL) {
                    return;
                }
                mSyncMode = mode;
                BraceletManager.getManager().getCmdSender().syncData(mode);
            }
        }
    }

    /**
     * Sex "1" maps to male and anything else to female; empty fields become 0. Parsing runs before
     * setPersonInfo, so one non-numeric field, such as a weight of "60.5", skips sending the whole
     * profile.
     */
    private void syncPerson() {
        Person person = new Person();
        person.setSex("1".equals(UserBean.getInstance().sex) ? SexMode.MALE : SexMode.FEMALE);
        try {
            person.setAge(TextUtils.isEmpty(UserBean.getInstance().birthday) ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(UserBean.getInstance().birthday)));
            person.setWeight(TextUtils.isEmpty(UserBean.getInstance().weight) ? 0 : Integer.parseInt(UserBean.getInstance().weight));
            person.setWalkUnit(TextUtils.isEmpty(UserBean.getInstance().stepLen) ? 0 : Integer.parseInt(UserBean.getInstance().stepLen));
            person.setHeight(!TextUtils.isEmpty(UserBean.getInstance().height) ? Integer.parseInt(UserBean.getInstance().height) : 0);
            BraceletManager.getManager().getCmdSender().setPersonInfo(person);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * timestamps is minutes since midnight: 605 gives hour 605 / 60 = 10 and minute 605 % 60 = 5,
     * so 10:05 on the parsed day. If the date fails to parse, the current time is returned
     * instead.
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


    /**
     * Starts true and may be replaced, or set to null, by the server configuration in updateUI.
     */
    Boolean isSupportWeather = true;


    /**
     * Action of the alarm broadcast set in startAlarm and handled by mReceiver.
     */
    private final String ACTION_CLOCK_CLEAN = "com.android.lanvofen.action.CLOCK_CLEAN";

    /**
     * Registered in onCreate and unregistered in onDestroy. The filter also includes the
     * WAKE_UP_BLE and pairing-request actions.
     */
    private void registerRecever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.hoin.action.WAKE_UP_BLE");
        filter.addAction("ferace_action_user_info_change");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction("com.android.lanvofen.ACTION_LOCATION_CHANGE");
        filter.addAction(ACTION_CLOCK_CLEAN);
        filter.addAction(ACTION_UNBIND_DEVICE);
        registerReceiver(mReceiver, filter);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Both ON and OFF refresh the connection status; intermediate TURNING states are
                // ignored. ON then starts the auto-connect and OFF drops the bracelet link.
                if (blueState == BluetoothAdapter.STATE_ON || blueState == BluetoothAdapter.STATE_OFF) {
                    initConnectStatus();
                }
                if (blueState == BluetoothAdapter.STATE_ON) {
                    startAutoConnect();
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    BraceletManager.getManager().disconnect();
                }
            } else if ("ferace_action_user_info_change".equals(action)) {
                completeMaterial();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                DebugLogger.d("aaa", "device name: " + name);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        DebugLogger.d("aaa", "BOND_BONDING 正在配对");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        DebugLogger.d("aaa", "BOND_BONDED 配对成功");
                        // A completed system pairing continues the flow started by createBond in
                        // onDeviceConnected by sending the bind command.
                        sendBindCmd();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        DebugLogger.d("aaa", "BOND_NONE 删除配对");
                        break;
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            } else if ("com.android.lanvofen.ACTION_LOCATION_CHANGE".equals(action)) {
                // Weather is fetched only when the bracelet's functions are known and either the
                // bracelet or the server configuration supports weather. Stored coordinates must
                // be present. Requests are limited to one per hour (3600000 ms), with 0 meaning
                // never fetched. Example: a fetch 30 minutes ago skips this one.
                if (BraceletManager.getManager().getCmdSender() != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions() != null) {
                    boolean isWeather = BraceletManager.getManager().getCmdSender().getAvailableFunctions().availableWeather();
                    DebugLogger.d(TAG, "BrealetWeather:" + isWeather + ";isSupportWeather:" + isSupportWeather);
                    if (isWeather || (isSupportWeather != null && isSupportWeather)) {
                        String lon = SPUtils.getStringValue(App.getAPP(), "location_longitude");
                        final String lat = SPUtils.getStringValue(App.getAPP(), "location_latitude");
                        SPUtils.setStringValue(App.getAPP(), "location_latitude", lat);
                        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                            DebugLogger.d(TAG, "定位失败");
                        } else {
                            if (System.currentTimeMillis() - getWeatherTime >= 60 * 60 * 1000 || getWeatherTime == 0) {
                                getWeatherTime = System.currentTimeMillis();
                                DebugLogger.d(TAG, "开始获取天气....lat:" + lat + ";lon:" + lon);
                                if (!TextUtils.isEmpty(App.city)) {
                                    // A known city name is saved before the weather request is
                                    // made.
                                    SPUtils.put(MainActivity1.this, "city", App.city);
                                }
                                DeviceSettingsActivity.getWeatherByLatlon(lat, lon);
                            }
                        }
                    }
                } else {
                    DebugLogger.d(TAG, "bluetooth disconnect");
                }
            } else if (ACTION_CLOCK_CLEAN.equals(action)) {
                initClock();
            } else if (ACTION_UNBIND_DEVICE.equals(action)) {
                initConnectStatus();
            }
        }
    };
    /**
     * Time in milliseconds of the last weather request; 0 until the first one.
     */
    private long getWeatherTime = 0;

    private final int REQUEST_CODE_PRERMISSION = 1;
    /**
     * Checked and requested as one list; if any single entry is missing, the whole list is
     * requested again.
     */
    private String authComArr[] =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
            };

    /**
     * After the main permission request the notice services start whatever the user chose. Only a
     * granted READ_PHONE_STATE triggers the device-id login and the analytics setup. Request code
     * 666 goes to AppUpdater.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PRERMISSION) {
            startNoticeServices();
            for (int i = 0; i < permissions.length; i++) {
                //register device_info
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    App.mHoinIOT.loginByDeviceId();
                    App.initUMConfigure(getApplicationContext());
                    CommCenterLog.e(TAG, "PERMISSION_GRANTED READ_PHONE_STATE");
                }
            }
        } else if (requestCode == 666) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Code 666 goes to AppUpdater. Returning from the privacy policy screen runs the profile and
     * notification checks; isAgree keeps the value read in onCreate.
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
     * Order matters here. BraceletManager is initialised before any getManager call. The fragment
     * manager is assigned before switchContent uses it. bindService registers callbacks and starts
     * the auto-connect before permissions are checked. The receiver must be registered before
     * onDestroy unregisters it. The privacy policy screen opens last when it has not been
     * accepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        BraceletManager.init(getApplicationContext());
        initLocalData.initConfigData();
        EventBus.getDefault().register(this);
        mFragmentManager = getSupportFragmentManager();
        mHomeFragment = HomeFragment.newInstance();
        switchContent(mHomeFragment);
        searchSportData();
        bindService();
        requstPermissions();
        initConnectStatus();
        registerRecever();
        isAgree = Settings.bracelet().getBoolean("key_privacy_policy", false);
        //未同意，转跳隐私协议页
        if (!isAgree) {
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), REQUEST_PRIVACY_POLICY);
        } else {
            completeMaterial();
        }
    }

    /**
     * Lock held by switchContent while it changes mContent and commits a fragment transaction.
     */
    private Object mLock = new Object();

    /**
     * Loads the newest SportsOverDataItem for the current user and splits its seconds into hours,
     * minutes and seconds. Example: 3725 gives h = 1, m = 62 − 60 = 2, s = 5.
     */
    private void searchSportData() {
        String userId = UserBean.getInstance().userid;
        SportsOverDataItem sportOverDataItem = DataSupport.where("userid = ?", userId).findLast(SportsOverDataItem.class);
        if (sportOverDataItem != null) {
            sportOverDataItem.getSportType();
            int allTime = sportOverDataItem.getSportTime();
            int h = allTime / 3600;
            int m = allTime / 60 - h * 60;
            int s = allTime % 60;
        }
    }
}
