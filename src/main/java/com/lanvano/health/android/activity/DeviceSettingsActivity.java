/*
 * Runs the bracelet settings screen: it registers itself with BraceletManager under a set of named
 * callbacks, asks the bracelet for every setting, and lets the handlers save the answers into the
 * Settings.bracelet() store and refresh the switches and labels. Row clicks open a sub-screen, or
 * send a command to the bracelet and save the new value locally; apart from back and unbind,
 * clicks only act while the bracelet is connected. Unbinding and factory reset both wipe the local
 * history tables and the bracelet settings store; unbinding also reports to the server and closes
 * the screen. Static getWeather helpers fetch a forecast from the server and forward it to the
 * bracelet. The callbacks added in onCreate are removed again in onDestroy.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.DrinkWater;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.bean.WeatherBean;
import com.android.lanvofen.blecorelib.bean.WeatherInfoBean;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ResetMode;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.RunningRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {

    private View dinkWaterRootView;

    private TextView tvConnStatus;
    private TextView tvDrinkWater;

    private TextView tvMacAdrress;
    private TextView tvOtaVersion;
    private TextView tvUiVersion;

    private View vMask;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a
     * time-style result from a weather-city result.
     */
    private final int REQUEST_TIME_STYLE = 1;
    private final int REQUEST_WEATHER_CITY = 2;
    /**
     * Labels from R.array.time_style_array, in resource order; that order fixes the position of
     * each byte built in onActivityResult.
     */
    private String[] timeStyleArr;

    /**
     * A checked switchGYzhi means imperial units, and a checked switchHourMode means 12-hour time;
     * the click handlers and the receive callbacks both keep this meaning.
     */
    private CheckBox switchHandup, switchGYzhi, switchHourMode;

    private TextView tvLongsitStatus, tvHeartRate, tvTarget, tvNotremind, tvSyncTime, tvBandName,tvNotremindName;
    private TextView tvGYzhi, tvHourMode, tvWeatherCity;
    private View allDayBORootView, allDayHeartRootView, displayItemRootView, gYzhiRootView, notRemindRootView, hourModeRootView, allDayTEMPRootView, allDayBPRootView,

    longSitRootView, uiUpdateRootView, timStyleRootView, weatherRootView;

    private TextView tvWechatSports;
    private TextView tvTmall, tvStrava;

    /**
     * One byte per entry of timeStyleArr, 1 if the time-style screen returned that label and 0 if
     * not.
     */
    private ArrayList<Byte> mTimePageView;

    /**
     * Runtime permissions that requstPermissions asks for; hasCompletePhoneAuth checks this same
     * array.
     */
    private String[] authComArr = new String[]{Manifest.permission.CAMERA};

    /**
     * Binds the views, hides the all-day rows the bracelet does not support, then registers
     * callbacks before sending the read requests so that no answer arrives without a handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        setStatusBarHeight();
        // Last sync time passed in by the caller; a missing or empty value is shown as "--".
        String syncTime = getIntent().getStringExtra("sync_time");

        tvNotremindName=findViewById(R.id.notremind_name);
        // English locales get a different label resource for the do-not-disturb row.
        if (ContextUtil.isEn(this)){
            tvNotremindName.setText(R.string.settings_notremind2);
        }
        tvConnStatus = (TextView) findViewById(R.id.connect_status_tv);
        timeStyleArr = getResources().getStringArray(R.array.time_style_array);
        tvSyncTime = (TextView) findViewById(R.id.sync_time_tv);
        tvSyncTime.setText(getString(R.string.sync_time, TextUtils.isEmpty(syncTime) ? "--" : syncTime));
        tvLongsitStatus = (TextView) findViewById(R.id.longsit_open_close);
        tvHeartRate = (TextView) findViewById(R.id.heart_toggle);
        tvTarget = (TextView) findViewById(R.id.target_tv);
        tvNotremind = (TextView) findViewById(R.id.notremind_tv);

        tvMacAdrress = (TextView) findViewById(R.id.mac_version);
        tvOtaVersion = (TextView) findViewById(R.id.ota_version);
        switchHandup = (CheckBox) findViewById(R.id.handup_switch);
        tvBandName = (TextView) findViewById(R.id.band_name_tv);

        vMask = findViewById(R.id.mask_v);
        tvWechatSports = (TextView) findViewById(R.id.wechat_sports_tv);
        tvGYzhi = (TextView) findViewById(R.id.gyzhi_name_tv);
        switchGYzhi = (CheckBox) findViewById(R.id.gyzhi_switch);
        tvUiVersion = (TextView) findViewById(R.id.ui_version_tv);
        tvDrinkWater = (TextView) findViewById(R.id.drink_water_toggle);
        tvTmall = (TextView) findViewById(R.id.tmall_tv);
        tvHourMode = (TextView) findViewById(R.id.hour_mode_name_tv);
        switchHourMode = (CheckBox) findViewById(R.id.hour_mode_switch);
        tvWeatherCity = (TextView) findViewById(R.id.weather_city_tv);
        timStyleRootView = findViewById(R.id.time_rl);
        displayItemRootView = findViewById(R.id.display_rl);
        longSitRootView = findViewById(R.id.longsit_rl);
        allDayHeartRootView = findViewById(R.id.heart_rl);
        notRemindRootView = findViewById(R.id.notremind_rl);
        gYzhiRootView = findViewById(R.id.gyzhi_rl);
        uiUpdateRootView = findViewById(R.id.ui_update_rl);
        dinkWaterRootView = findViewById(R.id.drink_water_rl);
        hourModeRootView = findViewById(R.id.hour_mode_rl);
        weatherRootView = findViewById(R.id.weather_rl);
        allDayBPRootView = findViewById(R.id.bp_rl);
        allDayBORootView = findViewById(R.id.bo_rl);
        allDayTEMPRootView = findViewById(R.id.temp_rl);

        // show only the all-day temperature / blood oxygen / blood pressure entries the device supports
        Map<String, HashMap<Integer, Boolean>> configMap=initLocalData.configMap;
        // When the config map or its KEY_BASESTATUS entry is missing or empty, the three all-day
        // rows keep the visibility set in the layout.
        if (configMap!=null){
            HashMap<Integer, Boolean> baseStatusMap = configMap.get("KEY_BASESTATUS");
            if (baseStatusMap!=null&&baseStatusMap.size()>0){
                // The flags at keys 110, 104 and 100 control the temperature, blood oxygen and
                // blood pressure rows; a missing key counts as false and hides its row.
                Boolean supportsTemperature = baseStatusMap.get(110);
                Boolean supportsBloodOxygen = baseStatusMap.get(104);
                Boolean supportsBloodPressure = baseStatusMap.get(100);
                if (supportsTemperature!=null&&supportsTemperature) {
                    allDayTEMPRootView.setVisibility(View.VISIBLE);
                }else {
                    allDayTEMPRootView.setVisibility(View.GONE);
                }
                if (supportsBloodOxygen!=null&&supportsBloodOxygen) {
                    allDayBORootView.setVisibility(View.VISIBLE);
                }else {
                    allDayBORootView.setVisibility(View.GONE);
                }
                if (supportsBloodPressure!=null&&supportsBloodPressure) {
                    allDayBPRootView.setVisibility(View.VISIBLE);
                }else {
                    allDayBPRootView.setVisibility(View.GONE);
                }
            }



        }


        tvStrava = (TextView) findViewById(R.id.strava_tv);
        // The Strava row is hidden, yet it still gets a click listener, so it would work if it
        // were made visible.
        tvStrava.setVisibility(View.GONE);
        findViewById(R.id.camera_tv).setOnClickListener(this);
        findViewById(R.id.msg_push_tv).setOnClickListener(this);
        findViewById(R.id.clock_tv).setOnClickListener(this);
        findViewById(R.id.find_band_tv).setOnClickListener(this);
        findViewById(R.id.wechat_sports_tv).setOnClickListener(this);
        findViewById(R.id.tmall_tv).setOnClickListener(this);
        tvStrava.setOnClickListener(this);

        // addCallbacks must run before readAllStatus so the handlers exist when the bracelet
        // answers; initViewStatus then fills the connection state.
        addCallbacks();
        readAllStatus();
        initViewStatus();
        requstPermissions();

        // The band name is the last four characters of the stored address with colons removed; a
        // value of four characters or fewer, such as the "0000" default, is shown whole.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "0000").replaceAll(":", "");
        tvBandName.setText(mac.length() > 4 ? mac.substring(mac.length() - 4) : mac);
        // The 12-hour flag saved by the hour-mode row sets both the label and the switch, so the
        // screen opens in the state it was left in.
        boolean is12Hour = Settings.bracelet().getBoolean("key_is12hour", false);
        tvHourMode.setText(is12Hour ? R.string.hour_mode_12 : R.string.hour_mode_24);
        switchHourMode.setChecked(is12Hour);
    }

    /**
     * Determines whether all permissions in authComArr are granted
     */
    private boolean hasCompletePhoneAuth() {
        // Checks each permission for this package through PackageManager and returns false at the
        // first one not granted, so one denial is enough.
        PackageManager pm = getPackageManager();
        for (String auth : authComArr) {
            int result = pm.checkPermission(auth, getPackageName());
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lowest step target offered in the target picker and the value of its first item.
     */
    private final int MIN_STEP = 1000;

    private void requstPermissions() {
        // Runtime permission requests only exist from Android M on; below that the permissions are
        // granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCompletePhoneAuth()) {
            requestPermissions(authComArr, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values changed on other screens are read back from Settings
        // when the user returns.
        initData();
    }

    private void initData() {
        // Falls back to 8000 when no target has been saved yet.
        tvTarget.setText(String.valueOf(Settings.bracelet().getInt("key_target", 8000)));
        // The hand-up switch is on only when the stored ordinal equals SwithMode.ON's ordinal; a
        // missing key defaults to OFF.
        switchHandup.setChecked(Settings.bracelet().getInt("key_handup", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        // Stored value 1 means imperial, and anything else is shown as metric.
        int isChecked = Settings.bracelet().getInt("key_gy_zhi_switch", 0);
        tvGYzhi.setText(isChecked == 1 ? R.string.imperial : R.string.metric);
        switchGYzhi.setChecked(isChecked == 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every callback added in onCreate, so the manager stops calling back into this
        // finished activity.
        unbindService();
    }

    @Override
    public void onClick(View v) {
        // Back and unbind are handled first because they must work without a connection; every
        // other row below is ignored while disconnected.
        if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }
        // No return follows, so when connected the switch below also runs; no case handles the
        // unbind row, so nothing more happens.
        if (v.getId() == R.id.unbind_rl) {
            showUnbindDialog();
        }
        // While disconnected, clicks on every remaining row do nothing and give no message.
        if (!BraceletManager.getManager().isConnected()) {
            return;
        }
        switch (v.getId()) {
            case R.id.camera_tv:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            // All four all-day rows open AlldayHeartActivity, and the AllDayDetectType extra picks
            // the measurement: 0 heart rate, 1 blood pressure, 2 blood oxygen, 3 temperature.
            case R.id.bp_rl:
                Intent bpIntent = new Intent(this, AlldayHeartActivity.class);
                bpIntent.putExtra("AllDayDetectType",1);
                startActivity(bpIntent);
                break;
            case R.id.heart_rl:
                Intent heartIntent = new Intent(this, AlldayHeartActivity.class);
                heartIntent.putExtra("AllDayDetectType",0);
                startActivity(heartIntent);
                break;
            case R.id.temp_rl:
                Intent tempIntent = new Intent(this, AlldayHeartActivity.class);
                tempIntent.putExtra("AllDayDetectType",3);
                startActivity(tempIntent);
                break;
            case R.id.bo_rl:
                Intent boIntent = new Intent(this, AlldayHeartActivity.class);
                boIntent.putExtra("AllDayDetectType",2);
                startActivity(boIntent);
                break;
            case R.id.drink_water_rl:
                // Drink water and sedentary reminders share LongsitActivity; startType 1 opens it
                // for drink water, and the longsit row below passes 0.
                Intent intent2 = new Intent(this, LongsitActivity.class);
                intent2.putExtra("startType", 1);
                startActivity(intent2);
                break;

            case R.id.clock_tv:
                startActivity(new Intent(this, ClockActivity.class));
                break;

            case R.id.ota_rl:
                // When showUpdateOtaDialog returns false the user gets the setting_softversion_new
                // toast instead; passing false here and true on the UI row selects which update
                // the dialog checks.
                if (!App.getAPP().showUpdateOtaDialog(this, false)) {
                    ToastUtils.showShort(this, R.string.setting_softversion_new);
                }
                break;
            case R.id.longsit_rl:
                Intent it = new Intent(this, LongsitActivity.class);
                it.putExtra("startType", 0);
                startActivity(it);
                break;
            case R.id.factory_rl:
                // The factory reset dialog opens only while a command sender exists, because its
                // confirm button sends the reset through that sender.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showResetFactory();
                }
                break;
            case R.id.handup_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // Flips the current switch state, then sends the same mode for hand-up and
                    // wrist gestures and saves both keys, so the two always match after a tap.
                    boolean isChecked = !switchHandup.isChecked();
                    switchHandup.setChecked(isChecked);
                    SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
                    BraceletManager.getManager().getCmdSender().setGestureEnable(mode, mode);
                    Settings.bracelet().putInt("key_handup", mode.ordinal());
                    Settings.bracelet().putInt("key_wrist", mode.ordinal());
                }
                break;
            case R.id.msg_push_tv:
                startActivity(new Intent(this, MessagepushActivity.class));
                break;
            case R.id.display_rl:
                startActivity(new Intent(this, DisplaySortActivity.class));
                break;
            case R.id.find_band_tv:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showFindBandDilog();
                    // The dialog tells the user the band will vibrate; findDevice is sent right
                    // after it opens.
                    BraceletManager.getManager().getCmdSender().findDevice();
                }
                break;
            case R.id.wechat_sports_tv:
                String mac = BraceletManager.getManager().getDeviceAddress();
                // A WeChat code already known for this address opens the WeChat sports screen;
                // without one, a code is requested from the server using the stored bracelet code.
                String wxCode = UserBean.getInstance().getBandDeviceWechatCode(mac);
                if (TextUtils.isEmpty(wxCode)) {
                    requestWxqrcode(mac, Settings.bracelet().getString("key_bracelet_code", ""));
                    return;
                }
                // The firmware version check below runs only when a code was already known; the
                // server-request path above returns before reaching it.
                if (!isSupportWechatSports()) {
                    ToastUtils.showShort(getApplicationContext(), R.string.ota_is_too_old);
                    return;
                }
                startActivity(new Intent(this, WechatSportsActivity.class).putExtra("extra_code", wxCode));
                break;
            case R.id.notremind_rl:
                startActivity(new Intent(this, NotremindActivity.class));
                break;
            case R.id.time_rl:
                startActivity(new Intent(this, TimeStyleActivity.class));
                break;
            case R.id.strava_tv:
                startActivity(new Intent(this, SyncStravaActivity.class));
                break;
            case R.id.gyzhi_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    boolean isChecked = !switchGYzhi.isChecked();
                    switchGYzhi.setChecked(isChecked);
                    tvGYzhi.setText(isChecked ? R.string.imperial : R.string.metric);
                    // Enum index 1 when the switch becomes checked and 0 otherwise; its ordinal is
                    // saved, and initData reads 1 back as imperial.
                    SportsUnitMode mode = SportsUnitMode.values()[isChecked ? 1 : 0];
                    BraceletManager.getManager().getCmdSender().setSportsUnit(mode);
                    Settings.bracelet().putInt("key_gy_zhi_switch", mode.ordinal());
                }
                break;
            case R.id.target_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showTargetDialog();
                }
                break;
            case R.id.tmall_tv:
                startActivity(new Intent(this, TmallActivity.class));
                break;
            case R.id.ui_update_rl:
                // When a UI update is pending and the battery is under 10, the update dialog is
                // not offered and a low-battery toast is shown.
                if (SoftwareManager.getManager().isNeedUpdateUI() && BraceletManager.getManager().getBattery() < 10) {
                    ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                    return;
                }
                if (!App.getAPP().showUpdateOtaDialog(this, true)) {
                    ToastUtils.showShort(this, R.string.setting_softversion_new);
                }
                break;
            case R.id.hour_mode_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The bracelet command takes a 24-hour flag, so it gets the inverse of the
                    // switch, while Settings stores the 12-hour flag itself.
                    boolean isChecked = !switchHourMode.isChecked();
                    switchHourMode.setChecked(isChecked);
                    tvHourMode.setText(isChecked ? R.string.hour_mode_12 : R.string.hour_mode_24);
                    BraceletManager.getManager().getCmdSender().setIs24HourTime(!isChecked);
                    Settings.bracelet().putBoolean("key_is12hour", isChecked);
                }
                break;
            case R.id.weather_rl:
                // The city chosen there is read from SPUtils in onActivityResult, which then
                // requests the weather.
                startActivityForResult(new Intent(this, CountryListActivity.class), REQUEST_WEATHER_CITY);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the connected bracelet's model by Bluetooth name among the user's device groups and
     * compares the firmware version with that model's minimum WeChat version. It returns false
     * when the list is null, no model matches or no software info is known.
     */
    private boolean isSupportWechatSports() {
        String name = Settings.bracelet().getString("key_latst_connected_name", "");
        int minVersion = 0;
        DeviceModelBean curBean = null;
        List<DeviceSortBean> deviceSortList = UserBean.getInstance().deviceSortList;
        if (deviceSortList != null) {
            for (DeviceSortBean bean : deviceSortList) {
                boolean isExist = false;
                for (DeviceModelBean b : bean.list) {
                    // Stops at the first model whose Bluetooth name equals the stored name; the
                    // outer loop breaks as soon as the inner one finds it.
                    if (name.equals(b.bloothname)) {
                        isExist = true;
                        curBean = b;
                        break;
                    }
                }
                if (isExist) {
                    break;
                }
            }
        } else {
            return false;
        }
        if (curBean != null) {
            try {
                // An unparsable minimum leaves minVersion at 0, so any known firmware version
                // passes.
                minVersion = Integer.parseInt(curBean.suportwechatversion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
            if (info != null) {
                // The three version parts are joined as decimal text and parsed, so main 1, major
                // 2, minor 3 gives 123; with a model minimum of "120" the check returns true.
                int version = Integer.parseInt(String.format("%d%d%d", info.getMain(), info.getMajor(), info.getMinor()));
                if (version < minVersion) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server to link this bracelet to WeChat sports and opens the WeChat screen with the
     * returned QR code; every failure ends in the not_in_wechat_sports toast.
     */
    private void requestWxqrcode(String mac, String code) {
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            String name = Settings.bracelet().getString("key_latst_connected_name", null);
            code = UserBean.getInstance().getCurBraceletCode(name);
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
            return;
        }
        NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid,
                getPackageName(), mac, code, new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // Success needs a string body whose retCode is "0" and whose non-empty
                        // data object holds wxqrcode; any other shape falls through to the toast
                        // below.
                        if (o instanceof String) {
                            try {
                                JSONObject jo = new JSONObject((String) o);
                                String retCode = jo.optString("retCode");
                                String msg = jo.optString("message");
                                if ("0".equals(retCode)) {
                                    String data = jo.optString("data");
                                    if (!TextUtils.isEmpty(data)) {
                                        JSONObject dataObject = new JSONObject(data);
                                        String wxqcode = dataObject.optString("wxqrcode");
                                        // Saves the code under key_wechat_sports before opening
                                        // the screen; the return skips the failure toast.
                                        Settings.bracelet().putString("key_wechat_sports", wxqcode);
                                        startActivity(new Intent(DeviceSettingsActivity.this, WechatSportsActivity.class).putExtra("extra_code", wxqcode));
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for a non-string body, a non-zero retCode, empty data, or a JSON
                        // exception.
                        ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                    }

                    @Override
                    public void onFail(ServerError serverError) {
                        ToastUtils.showShort(getApplicationContext(), R.string.not_in_wechat_sports);
                    }
                });
    }

    //解绑
    private void showUnbindDialog() {

        // Confirmation dialog for unbinding; the confirm button notifies the server first and then
        // clears local state.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);

        CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);

        View titleLayout = view.findViewById(R.id.dialog_title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogTitle.setText(R.string.sure_unbind_band);
        dialogMessage.setText(R.string.unbind_band_tips);

        final Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });
        final Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.confirm);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestUnbind must run first: resetUnbindStatus blanks the stored address and
                // clears the settings store, after which requestUnbind could not read the address
                // or serial number.
                requestUnbind();
                resetUnbindStatus();
                otaDialog.dismiss();
            }
        });
        // Touching outside does not dismiss it, so the dialog closes only through its buttons.
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    private void showResetFactory() {

        // Confirmation dialog for a factory reset, using the same message layout as the unbind
        // dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);

        CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        View titleLayout = view.findViewById(R.id.dialog_title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogTitle.setText(R.string.sure_reset_factory);
        dialogMessage.setText(R.string.reset_factory_tips);

        final Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });
        final Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.confirm);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the reset command, local history and settings are cleared, and
                // readAllStatus asks the bracelet again so the callbacks refill the settings with
                // its reset values.
                BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
                clearHistoryData();
                ToastUtils.showSuccShort(getApplicationContext(), R.string.reset_factory);
                readAllStatus();
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    private void showFindBandDilog() {
        // Message-only dialog for the find-band command: the title, cancel button and divider are
        // hidden, leaving one button that closes it.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);

        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        View titleLayout = view.findViewById(R.id.dialog_title_layout);
        titleLayout.setVisibility(View.GONE);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogMessage.setText(R.string.band_vibrate_10s);

        final Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setVisibility(View.GONE);
        View line = view.findViewById(R.id.view);
        line.setVisibility(View.GONE);
        final Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.dialog_hd);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    /**
     * 通知网络接口解绑手环
     */
    private void requestUnbind() {
        // Reads the last connected address and removes the settings entry stored under that
        // address, before any network or empty-address check.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        Settings.bracelet().remove(mac);
        // Without a network the server is not told and the user sees a toast; the caller still
        // clears local state afterwards.
        if (!ContextUtil.isNetworkAvailable(this)) {
            ToastUtils.showShort(getApplicationContext(), R.string.network_not_available);
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            DebugLogger.e(TAG, "unbind device mac is null");
            return;
        }
        // The server identifies the bracelet by serial number, found from the address in the
        // user's device list; without one the request is skipped and only logged.
        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        if (TextUtils.isEmpty(sn)) {
            DebugLogger.e(TAG, "unbind device sn is null");
            return;
        }
        // Shows a loading indicator for the server call.
        DialogUtil.showProgress(this, R.string.loading);
        NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, sn, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject jo = new JSONObject((String) o);
                    DebugLogger.i(TAG, jo.toString());
                    String retCode = jo.optString("retCode");
                    // A retCode of "0" refreshes the user's details through App; any other code or
                    // a JSON error is only logged, and onFail does nothing.
                    if ("0".equals(retCode)) {
                        App.getAPP().getUserDetailInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    /**
     * 重置配对状态
     */
    private void resetUnbindStatus() {
        Settings.bracelet().getString("key_latst_connected_mac", "");
        // Tries an unbind through the bracelet when connected; when that returns false, or when
        // disconnected, it drops the connection instead.
        boolean isUnbound = false;
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            isUnbound = BraceletManager.getManager().getCmdSender().unbindDevice(true);
        }
        if (!isUnbound) {
            BraceletManager.getManager().disconnect();
        }
        // Blanks the last connected name and address so nothing on the device side is treated as
        // bound.
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        // clearHistoryData also clears the whole bracelet settings store, including the two keys
        // just blanked.
        clearHistoryData();
        SoftwareManager.getManager();
        // Resets SoftwareManager's state after getManager() has been called.
        SoftwareManager.reSet();
        ToastUtils.showSuccShort(getApplicationContext(), R.string.unbind_succ);
        // Broadcasts the UNBIND action to other components, then finishes this screen, which leads
        // to onDestroy removing the callbacks.
        sendBroadcast(new Intent("com.android.lanvofen.action.UNBIND"));
        finish();
    }

    /**
     * 删除数据库
     */
    private void clearHistoryData() {
        // Deletes every row of nine LitePal tables (sports, heart rate, steps, sleep, blood
        // oxygen, blood pressure, clocks, running, protocol model) and then clears the bracelet
        // settings store.
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
        DataSupport.deleteAll(RunningRowItem.class);
        DataSupport.deleteAll(ProtocolModelItem.class);
        Settings.bracelet().clear();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the two result codes declared as fields; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_TIME_STYLE:
                if (data != null) {
                    // Builds one byte per time-style label in resource order; with labels A, B, C
                    // and a result holding A and C, the list is [1, 0, 1]. A result without the
                    // "_result" extra makes lables null.
                    ArrayList<String> lables = data.getStringArrayListExtra("_result");
                    ArrayList<Byte> mList = new ArrayList<>();
                    for (int i = 0; i < timeStyleArr.length; i++) {
                        if (lables.contains(timeStyleArr[i])) {
                            mList.add((byte) 1);
                        } else {
                            mList.add((byte) 0);
                        }
                    }
                    mTimePageView = mList;
                }
                break;
            case REQUEST_WEATHER_CITY:
                // Only RESULT_OK updates the label; an empty city is shown as blank and no weather
                // request is sent.
                if (resultCode == RESULT_OK) {
                    String city = SPUtils.getStringValue(this, "city");
                    tvWeatherCity.setText(city);
                    if (!TextUtils.isEmpty(city)) {
                        getWeatherByCity(city);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the address and the stored soft and UI versions only while connected; when
     * disconnected it shows the mask and the connecting text instead.
     */
    private void initViewStatus() {
        if (BraceletManager.getManager().isConnected()) {
            tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
            tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            tvUiVersion.setText(Settings.bracelet().getString("key_ui_version", ""));
        }
        if (!BraceletManager.getManager().isConnected()) {
            vMask.setVisibility(View.VISIBLE);
            tvConnStatus.setText(R.string.connecting1);
        } else {
            tvConnStatus.setText(R.string.connected);
        }
        // An empty saved city is shown as blank text.
        String city = SPUtils.getStringValue(this, "city");
        if (TextUtils.isEmpty(city)) {
            tvWeatherCity.setText("");
        } else {
            tvWeatherCity.setText(city);
        }
    }

    private void unbindService() {
        removeCalbacks();
    }

    /**
     * Sends one read request per bracelet setting when a command sender exists; the answers come
     * back through the callbacks registered in addCallbacks and are saved in Settings there.
     */
    private void readAllStatus() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readAllDayHeartrate();
            BraceletManager.getManager().getCmdSender().readAllDayBP();
            BraceletManager.getManager().getCmdSender().readAllDayBO();
            BraceletManager.getManager().getCmdSender().readAllDayTEMP();
            BraceletManager.getManager().getCmdSender().readDrinkWater();
            BraceletManager.getManager().getCmdSender().readClock();
            BraceletManager.getManager().getCmdSender().readLongsit();
            BraceletManager.getManager().getCmdSender().readNoticeWays();
            BraceletManager.getManager().getCmdSender().readGestureEnable();
            BraceletManager.getManager().getCmdSender().readDisplayItems();
            BraceletManager.getManager().getCmdSender().readTimeStyle();
            BraceletManager.getManager().getCmdSender().readNotRemind();
            BraceletManager.getManager().getCmdSender().readHeartrateAlarm();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            BraceletManager.getManager().getCmdSender().readMessageSwitch();
            BraceletManager.getManager().getCmdSender().readSportsUnit();
            BraceletManager.getManager().getCmdSender().readDrinkWaterAlarm();
        }
    }

    /**
     * Registers this activity under each callback name; every string matches a public handler
     * method of this class as spelled, including onNotRemindReceied and onDrinkWaterAlarmReceiver.
     */
    private void addCallbacks() {
        BraceletManager.getManager().addCallback("onBonded", this);
        BraceletManager.getManager().addCallback("onClockReceived", this);
        BraceletManager.getManager().addCallback("onLongsitReceived", this);
        BraceletManager.getManager().addCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().addCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().addCallback("onNotRemindReceied", this);
        BraceletManager.getManager().addCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().addCallback("onAlldayHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterReceived", this);
        BraceletManager.getManager().addCallback("onAlldayBpReceived", this);
        BraceletManager.getManager().addCallback("onAlldayBoReceived", this);
        BraceletManager.getManager().addCallback("onAlldayTempReceived", this);
    }

    /**
     * Must list the same names as addCallbacks, or this activity stays registered for the names
     * left out after it is destroyed.
     */
    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onBonded", this);
        BraceletManager.getManager().removeCallback("onClockReceived", this);
        BraceletManager.getManager().removeCallback("onLongsitReceived", this);
        BraceletManager.getManager().removeCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().removeCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().removeCallback("onNotRemindReceied", this);
        BraceletManager.getManager().removeCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().removeCallback("onAlldayHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterReceived", this);
        BraceletManager.getManager().removeCallback("onAlldayBpReceived", this);
        BraceletManager.getManager().removeCallback("onAlldayBoReceived", this);
        BraceletManager.getManager().removeCallback("onAlldayTempReceived", this);
    }

    /**
     * Runs when the bracelet is bonded: on the UI thread it refreshes the connection views, closes
     * any progress dialog, hides the mask and shows the address and soft version.
     */
    public void onBonded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViewStatus();
                tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
                DialogUtil.closeProgress();
                vMask.setVisibility(View.GONE);
                tvConnStatus.setText(R.string.connected);
                tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            }
        });
    }

    /**
     * Replaces the stored alarm list: all ClockRowItem rows are deleted and one row is saved per
     * received Alarm, on the UI thread.
     */
    public void onClockReceived(final List<Alarm> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed delete is only logged, and the new rows are still inserted.
                    DataSupport.deleteAll(ClockRowItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Alarm alarm : list) {
                    ClockRowItem item = new ClockRowItem();
                    item.initClock(alarm);
                    item.save();
                }
            }
        });
    }

    /**
     * Saves the blood pressure switch and interval; an interval of 0 is stored as 120, so a
     * reported 0 reads back as 120.
     */
    public void onAlldayBpReceived(SwithMode mode, int minute) {
        Settings.bracelet().putInt("key_alldaybp_switch", mode.ordinal());
        Settings.bracelet().putInt("key_alldaybp_duration", minute == 0 ? 120 : minute);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Same rule for blood oxygen: a 0 interval is saved as 120.
     */
    public void onAlldayBoReceived(SwithMode mode, int minute) {
        Settings.bracelet().putInt("key_alldaybo_switch", mode.ordinal());
        Settings.bracelet().putInt("key_alldaybo_duration", minute == 0 ? 120 : minute);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Same rule for temperature: a 0 interval is saved as 120.
     */
    public void onAlldayTempReceived(SwithMode mode, int minute) {
        Settings.bracelet().putInt("key_alldaytemp_switch", mode.ordinal());
        Settings.bracelet().putInt("key_alldaytemp_duration", minute == 0 ? 120 : minute);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Same rule for all-day heart rate: a 0 interval is saved as 120.
     */
    public void onAlldayHeartrateReceived(SwithMode mode, int minute) {
        Settings.bracelet().putInt("key_alldayheartrate_switch", mode.ordinal());
        Settings.bracelet().putInt("key_alldayheartrate_duration", minute == 0 ? 120 : minute);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Saves the sedentary reminder object as received; the screen shows nothing from it.
     */
    public void onLongsitReceived(Longsit longsit) {
        Settings.bracelet().putObject("key_longsit", longsit);
    }

    public void onDrinkWaterReceived(DrinkWater drinkWater) {
        Settings.bracelet().putObject("key_drinkwater", drinkWater);
    }

    /**
     * Saves the vibrate and screen-light switches as enum ordinals.
     */
    public void onNoticeWaysReceived(SwithMode vibrateEnable, SwithMode lightEnable) {
        Settings.bracelet().putInt("key_vibrate", vibrateEnable.ordinal());
        Settings.bracelet().putInt("key_screen", lightEnable.ordinal());
    }

    /**
     * Saves both gesture switches, and on the UI thread shows only the hand-up one on its switch.
     */
    public void onGestureSwitchReceived(final SwithMode handUpEnable, final SwithMode wristEnable) {
        Settings.bracelet().putInt("key_handup", handUpEnable.ordinal());
        Settings.bracelet().putInt("key_wrist", wristEnable.ordinal());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchHandup.setChecked(handUpEnable == SwithMode.ON);
            }
        });
    }

    /**
     * Saves the display item list as one object under key_display.
     */
    public void onDisplayItemsReceived(final List<DisplayItem> list) {
        Settings.bracelet().putObject("key_display", list);
    }

    public void onTimeStyleReceived(final List<TimeStyleItem> list) {
        Settings.bracelet().putObject("key_time_style", list);
    }

    /**
     * Saves the do-not-disturb settings as one object; the posted runnable does nothing.
     */
    public void onNotRemindReceied(final NotRemind notRemind) {
        Settings.bracelet().putObject("key_notremind", notRemind);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Saves the heart rate alarm switch and its bpm threshold as received, with no default for 0.
     */
    public void onHeartrateAlarmReceived(SwithMode mode, int bpm) {
        Settings.bracelet().putInt("key_heartratealarm_switch", mode.ordinal());
        Settings.bracelet().putInt("key_heartratealarm_value", bpm);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Saves the target and shows it; showTargetDialog later reads this label text to preselect its
     * picker.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.valueOf(target));
            }
        });
    }

    public void onMessageSwitchReceived(final List<MsgSwith> list) {
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /**
     * Shows a start message when sync begins and the current time when it finishes; other statuses
     * leave the label unchanged.
     */
    public void onSyncStatusReceived(final SyncStatusMode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == SyncStatusMode.START) {
                    tvSyncTime.setText(getResources().getString(R.string.start_sync));
                } else if (status == SyncStatusMode.FINISH) {
                    tvSyncTime.setText(getResources().getString(R.string.sync_time, TimeUtils.getTimeHHmmAtTimes()));
                }
            }
        });
    }

    /**
     * Updates the unit switch and saves the ordinal on the UI thread; only IMPERIAL checks the
     * switch.
     */
    public void onSportsUnitReceived(final SportsUnitMode unit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isChecked = unit == SportsUnitMode.IMPERIAL;
                switchGYzhi.setChecked(isChecked);
                tvGYzhi.setText(isChecked ? R.string.imperial : R.string.metric);
                Settings.bracelet().putInt("key_gy_zhi_switch", unit.ordinal());
            }
        });
    }

    /**
     * Saves the drink water alarm switch as an ordinal.
     */
    public void onDrinkWaterAlarmReceiver(final SwithMode opened) {
        Settings.bracelet().putInt("key_dink_water_alarm", opened.ordinal());
    }

    /**
     * Opens a non-looping picker of step targets, preselected from the target label; OK shows the
     * choice and, when a command sender exists, sends it to the bracelet and saves it.
     */
    private void showTargetDialog() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.setting_target));
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();
        ArrayList<String> list = new ArrayList<>();
        // Items run from 1000 to 30000 in steps of 1000, giving 30 items, where item i stands for
        // 1000 + 1000 × i.
        for (int i = MIN_STEP; i <= 30000; i += 1000)
            list.add(String.valueOf(i));
        loopView.setNotLoop();
        loopView.setItems(list);

        try {
            // Turns the shown target into an item index, so 8000 becomes (8000 − 1000) / 1000 = 7;
            // a label that is not a number is only logged and the picker stays at its default.
            loopView.setCurrentPosition((Integer.parseInt(tvTarget.getText().toString()) - 1000) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the selected index back into steps, so index 7 gives 7 × 1000 + 1000 =
                // 8000.
                int target = (loopView.getSelectedItem() * 1000 + 1000);
                tvTarget.setText(String.valueOf(target));
                builder.dismiss();
                // The label already shows the new value, but it is sent and saved only when a
                // command sender exists; otherwise onResume later shows the saved target again.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().setSportTarget(target);
                    Settings.bracelet().putInt("key_target", target);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * get weather by latlon
     *
     * @param lat
     * @param lon
     */
    public static void getWeatherByLatlon(String lat, String lon) {
        // Passes an empty city so the request is made by coordinates only.
        getWeather("", lat, lon);
    }

    /**
     * get weather by city
     */
    public static void getWeatherByCity(String city) {
        // Passes empty coordinates so the request is made by city name only.
        getWeather(city, "", "");
    }

    /**
     * Requests the forecast from the server and, when the response parses, turns each day into a
     * WeatherInfoBean and sends the list to the bracelet; failed or malformed responses send
     * nothing.
     */
    public static void getWeather(String city, String lat, String lon) {
        // The device id sent to the server is the package name followed by the device IMEI.
        String deviceId = App.getAPP().getPackageName() + ContextUtil.getIMEI(App.getAPP());
        NetWorkManager.getInstance().getWeather(city, lat, lon, deviceId, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DebugLogger.e("getWeather", (String) o);
                if (o == null || !(o instanceof String)) {
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject((String) o);
                    // Data is sent only if retCode is 0, data is a non-empty array, and its first
                    // element is an object holding content.
                    if (jObj.has("retCode")) {
                        int retCode = jObj.getInt("retCode");
                        if (retCode == 0 && jObj.has("data")) {
                            JSONArray dataArr = jObj.getJSONArray("data");
                            if (dataArr != null && dataArr.length() > 0) {
                                // Only the first element of the data array is used.
                                String str = dataArr.getString(0);
                                JSONObject curWeatherObj = new JSONObject(str);
                                if (curWeatherObj.has("content")) {
                                    int pm25 = curWeatherObj.optInt("pm25");
                                    int currTemp = curWeatherObj.optInt("currTemp");
                                    String cityName = curWeatherObj.optString("cityName");

                                    // The forecast date must use the yyyy-MM-dd HH:mm:ss pattern;
                                    // an unparsable value uses the current time, and a missing key
                                    // ends parsing at the JSONException catch.
                                    String weatherDate = curWeatherObj.getString("forecastDate");
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = null;
                                    try {
                                        date = dateFormat.parse(weatherDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        date = new Date();
                                    }

                                    // The content string is read by Gson as a JSON list of
                                    // WeatherBean, one entry per forecast day.
                                    List<WeatherBean> list = new Gson().fromJson(curWeatherObj.optString("content"),
                                            new TypeToken<List<WeatherBean>>() {
                                            }.getType());

                                    if (list != null && list.size() >= 0) {
                                        List<WeatherInfoBean> beans = new ArrayList<>();
                                        for (int index = 0; index < list.size(); index++) {
                                            WeatherBean weatherBean = list.get(index);
                                            // weather type is the 1-based index of the icon in weather_map
                                            int type = 1;
                                            String[] map = App.getAPP().getResources()
                                                    .getStringArray(R.array.weather_map);
                                            // With the icon equal to the third entry of
                                            // weather_map, type becomes 3; an icon not in the
                                            // array keeps type 1.
                                            for (int i = 0; i < map.length; i++) {
                                                if (TextUtils.equals(weatherBean.icon, map[i])) {
                                                    type = i + 1;
                                                    break;
                                                }
                                            }
                                            // Every day gets the same date and current
                                            // temperature; only the type, high and low differ per
                                            // entry.
                                            WeatherInfoBean bean = new WeatherInfoBean(date, type, currTemp,
                                                    ContextUtil.toInt(weatherBean.high),
                                                    ContextUtil.toInt(weatherBean.low));
                                            beans.add(bean);
                                        }

                                        DebugLogger.d("MainActivity", "发送天气数据....");
                                        // The beans are sent only when a command sender exists;
                                        // otherwise the parsed forecast is dropped.
                                        if (BraceletManager.getManager().getCmdSender() != null) {
                                            BraceletManager.getManager().getCmdSender().sendWeather(beans);
                                        }
                                    }

                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    // JSON errors are only logged, so a malformed response sends nothing to the
                    // bracelet.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }
}
