/*
 * Shows the paired band's state on a device settings screen and routes each tap to a band command,
 * a sub-screen or a confirmation dialog. onActivityCreated looks up the views and registers this
 * fragment as their click listener. onResume and the public refurbish and refurbishBattery methods
 * redraw the status, step target, wrist switch and battery text from Settings.bracelet() and
 * BraceletManager. onClick lets unbind and the top header through while the band is disconnected,
 * and requires a live connection for every other control. Unbinding and factory reset both end in
 * clearHistoryData, which wipes the stored records and all bracelet settings, so the screen then
 * falls back to its defaults.
 */
package com.lanvano.health.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ResetMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvano.health.android.activity.BindDeviceActivity;
import com.lanvano.health.android.activity.CameraActivity;
import com.lanvano.health.android.activity.ClockActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.activity.DeviceSettingsActivity;
import com.lanvano.health.android.activity.DinkWaterActivity;
import com.lanvano.health.android.activity.DisplaySortActivity;
import com.lanvano.health.android.activity.LongsitActivity;
import com.lanvano.health.android.activity.MessagepushActivity;
import com.lanvano.health.android.activity.NotremindActivity;
import com.lanvano.health.android.activity.SyncStravaActivity;
import com.lanvano.health.android.activity.TimeStyleActivity;
import com.lanvano.health.android.activity.TmallActivity;
import com.lanvano.health.android.activity.WechatSportsActivity;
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
import com.lanvano.health.android.dial.DialActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 设备界面
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, set by whichever onAttach overload the framework calls. It is used as the
     * Context for dialogs, intents, toasts and preferences, and for posting work to the UI thread,
     * so those paths need the fragment to be attached.
     */
    protected Activity mActivity;
    /**
     * Root of the inflated layout. It is null until onCreateView runs, and every view lookup in
     * this class goes through it.
     */
    protected View mView;
    private static final String TAG = "DeviceFragment";
    private CheckBox switchHandup;
    private TextView connect_status_tv, band_name_tv, sync_time_tv, tvTarget, mac_version, weather_city_tv;
    /**
     * Serves as both the smallest step target and the picker's increment. showTargetDialog uses it
     * to convert between a target and a picker index.
     */
    private final int MIN_STEP = 1000;
    /**
     * Request code for the city picker, matched again in onActivityResult.
     */
    private final int REQUEST_WEATHER_CITY = 2;
    /**
     * Last battery percentage pushed through refurbishBattery. It starts at 0 and is only shown by
     * the connected branch of initConnectStatus and by refurbishBattery itself.
     */
    private int batteryValue = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host Context is an Activity, and it throws ClassCastException if it
        // is not.
        mActivity = (Activity) context;
    }

    /**
     * Generic lookup with an unchecked cast, so the caller picks the view type. It reads mView, so
     * it only works after onCreateView has run.
     */
    public <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    public static DeviceFragment newInstance() {
        // Passes an empty argument bundle, so the fragment reads no arguments.
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no layout params from the
        // container. The same view is returned and kept in mView for later lookups.
        mView = inflater.inflate(R.layout.fragment_device, null);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View references are taken here, after the view exists. onResume relies on them, and the
        // null checks elsewhere cover the case where a refresh arrives before this point.
        switchHandup = (CheckBox) mView.findViewById(R.id.handup_switch);
        connect_status_tv = (TextView) mView.findViewById(R.id.connect_status_tv);
        band_name_tv = (TextView) mView.findViewById(R.id.band_name_tv);
        sync_time_tv = (TextView) mView.findViewById(R.id.sync_time_tv);
        tvTarget = (TextView) mView.findViewById(R.id.target_tv);
        mac_version = (TextView) mView.findViewById(R.id.mac_version);
        weather_city_tv = (TextView) mView.findViewById(R.id.weather_city_tv);
        // The entry is hidden but still gets this fragment as its listener below, so its onClick
        // case cannot be reached by the user while it stays gone.
        mView.findViewById(R.id.strava_tv).setVisibility(View.GONE);
        mView.findViewById(R.id.longsit_rl).setOnClickListener(this);
        mView.findViewById(R.id.msg_push_tv).setOnClickListener(this);
        mView.findViewById(R.id.clock_tv).setOnClickListener(this);
        mView.findViewById(R.id.find_band_tv).setOnClickListener(this);
        mView.findViewById(R.id.camera_tv).setOnClickListener(this);
        mView.findViewById(R.id.heart_rl).setOnClickListener(this);
        mView.findViewById(R.id.bp_rl).setOnClickListener(this);
        mView.findViewById(R.id.bo_rl).setOnClickListener(this);
        mView.findViewById(R.id.temp_rl).setOnClickListener(this);
        mView.findViewById(R.id.target_rl).setOnClickListener(this);
        mView.findViewById(R.id.notremind_rl).setOnClickListener(this);
        mView.findViewById(R.id.display_rl).setOnClickListener(this);
        mView.findViewById(R.id.factory_rl).setOnClickListener(this);
        mView.findViewById(R.id.ota_rl).setOnClickListener(this);
        mView.findViewById(R.id.ui_update_rl).setOnClickListener(this);
        mView.findViewById(R.id.time_rl).setOnClickListener(this);
        mView.findViewById(R.id.wechat_sports_tv).setOnClickListener(this);
        mView.findViewById(R.id.gyzhi_rl).setOnClickListener(this);
        mView.findViewById(R.id.hour_mode_rl).setOnClickListener(this);
        mView.findViewById(R.id.drink_water_rl).setOnClickListener(this);
        mView.findViewById(R.id.tmall_tv).setOnClickListener(this);
        mView.findViewById(R.id.strava_tv).setOnClickListener(this);
        mView.findViewById(R.id.weather_rl).setOnClickListener(this);
        mView.findViewById(R.id.handup_rl).setOnClickListener(this);
        mView.findViewById(R.id.unbind_rl).setOnClickListener(this);
        mView.findViewById(R.id.alarm_tv).setOnClickListener(this);
        mView.findViewById(R.id.message_tv).setOnClickListener(this);
        mView.findViewById(R.id.watchface_rl).setOnClickListener(this);
    }

    /**
     * Posts to the UI thread so it can run from callbacks on other threads. It reads the wrist
     * switch and the step target from bracelet settings. After clearHistoryData empties those
     * settings, the defaults apply: the switch shows off and the target shows 8000.
     */
    private void initData() {
        // 初始化抬手亮屏开关状态和目标步数
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (switchHandup != null) {
                    // The stored value is a SwithMode ordinal, the same value the handup_rl case
                    // writes. The switch is checked only when it equals ON's ordinal.
                    switchHandup.setChecked(Settings.bracelet().getInt("key_handup", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                }
                if (tvTarget != null) {
                    int target = Settings.bracelet().getInt("key_target", 8000);
                    Log.d("locke", "target:" + target);
                    tvTarget.setText(String.valueOf(target));
                }
            }
        });
    }

    // 初始化设备连接状态数据
    private void initConnectStatus() {
        BluetoothAdapter.getDefaultAdapter();
        // An empty MAC means no band is stored. That decides between the unbound branch and the
        // connecting branch when there is no live connection.
        final String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        if (!TextUtils.isEmpty(mac)) {
            if (mac_version != null)
                mac_version.setText(mac);
        } else {
            if (mac_version != null)
                mac_version.setText("");

        }
        // Three states are drawn. Connected shows the device type and cached battery. No
        // connection and no MAC shows the unbound prompt and returns early. No connection with a
        // stored MAC shows connecting with a fixed 0% battery.
        if (BraceletManager.getManager().isConnected()) {
            if (connect_status_tv != null) {
                connect_status_tv.setText(getResources().getString(R.string.connected));
            }
            if (band_name_tv != null) {
                band_name_tv.setText(getResources().getString(R.string.device_type));
            }
            if (sync_time_tv != null) {
                sync_time_tv.setVisibility(View.VISIBLE);
                StringBuffer bf = new StringBuffer();
                bf.append(getString(R.string.battery_percent));
                bf.append(":");
                // For example, after refurbishBattery(57) this line yields the text "<battery
                // label>:57%".
                bf.append(batteryValue);
                bf.append("%");
                sync_time_tv.setText(bf.toString());
            }
            if (mView != null) {
                mView.findViewById(R.id.unbind_rl).setVisibility(View.VISIBLE);
            }
            mView.findViewById(R.id.unbind_rl).setOnClickListener(this);
            // 已连接，可以点击解绑
        } else {
            // This is the only branch that keeps a listener on ll_top, because it returns before
            // the code at the end clears it. So tapping the header opens the bind screen only
            // while no band is stored.
            if (TextUtils.isEmpty(mac)) {
                // 未绑定设备时解绑不展示
                if (mView != null) {
                    mView.findViewById(R.id.unbind_rl).setVisibility(View.GONE);
                }
                mView.findViewById(R.id.unbind_rl).setOnClickListener(this);
                if (connect_status_tv != null) {
                    connect_status_tv.setText(getResources().getString(R.string.disbinded));
                }
                if (band_name_tv != null) {
                    band_name_tv.setText(getResources().getString(R.string.click_bind_device));
                }
                if (sync_time_tv != null) {
                    sync_time_tv.setVisibility(View.GONE);
                }
                if (mView.findViewById(R.id.ll_top) != null) {
                    mView.findViewById(R.id.ll_top).setOnClickListener(this);
                }
                return;
            } else {
                // 可以点击解绑
                if (connect_status_tv != null) {
                    connect_status_tv.setText(getResources().getString(R.string.connecting1));
                }
                if (mView != null) {
                    mView.findViewById(R.id.unbind_rl).setVisibility(View.VISIBLE);
                }
                if (sync_time_tv != null) {
                    sync_time_tv.setVisibility(View.VISIBLE);
                    StringBuffer bf = new StringBuffer();
                    bf.append(getString(R.string.battery_percent));
                    bf.append(":");
                    // Battery is shown as 0% here instead of batteryValue, so a stale reading is
                    // not shown while the band is reconnecting.
                    bf.append(0 + "");
                    bf.append("%");
                    sync_time_tv.setText(bf.toString());
                }
                if (band_name_tv != null) {
                    band_name_tv.setText(getResources().getString(R.string.device_type));
                }
                // 断开连接时解绑可以点击
            }
        }
        Settings.bracelet().getString("key_latst_connected_name", "");
        // The connected and connecting branches reach this point and remove the header's listener,
        // which disables the bind shortcut while a band is stored.
        if (mView != null) {
            if (mView.findViewById(R.id.ll_top) != null) {
                mView.findViewById(R.id.ll_top).setOnClickListener(null);
            }
        }

    }

    @Override
    public void onResume() {
        // Everything is redrawn on each resume, so changes made in the sub-screens this fragment
        // opens show up when the user returns.
        super.onResume();
        Log.d("locke", "DeviceFragment");
        initData();
        initConnectStatus();
        // The city shown is whatever string is stored under "city" in shared preferences;
        // onActivityResult reads the same key.
        String city = SPUtils.getStringValue(mActivity, "city");
        if (weather_city_tv != null) {
            weather_city_tv.setText(city);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    private void setStatusBar() {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    @Override
    public void onClick(View v) {
        // Unbind is checked before the connection test, so a stored band can be unbound even while
        // it is out of range.
        if (v.getId() == R.id.unbind_rl) {
            // 解绑
            showUnbindDialog();
            return;
        }

        // The header is exempt so the bind screen stays reachable without a connection. Every
        // other tap while disconnected only shows a toast.
        if (!BraceletManager.getManager().isConnected() && v.getId() != R.id.ll_top) {
            // 如果未连接直接返回
            Log.d(TAG, "Bracelet is disconnect");
            ToastUtils.showShort(mActivity, R.string.disconnected_band);
            return;
        }

        switch (v.getId()) {
            case R.id.alarm_tv:
                startActivity(new Intent(mActivity, ClockActivity.class));
                break;
            case R.id.bo_rl:
                Intent bloodOxygenIntent = new Intent(mActivity, AlldayHeartActivity.class);
                // AlldayHeartActivity takes one screen with a type code: 0 heart rate, 1 blood
                // pressure, 2 blood oxygen, 3 temperature, as the inline notes say.
                bloodOxygenIntent.putExtra("AllDayDetectType", 2);//血氧
                startActivity(bloodOxygenIntent);
                break;
            case R.id.bp_rl:
                Intent bloodPressureIntent = new Intent(mActivity, AlldayHeartActivity.class);
                bloodPressureIntent.putExtra("AllDayDetectType", 1);//血压
                startActivity(bloodPressureIntent);
                break;
            case R.id.camera_tv:
                startActivity(new Intent(mActivity, CameraActivity.class));
                break;
            case R.id.clock_tv:
                startActivity(new Intent(mActivity, ClockActivity.class));
                break;
            case R.id.display_rl:
                startActivity(new Intent(mActivity, DisplaySortActivity.class));
                break;
            case R.id.drink_water_rl:
                startActivity(new Intent(mActivity, DinkWaterActivity.class));
                break;
            case R.id.factory_rl:
                // The dialog is only offered when a command sender exists. Confirming it is what
                // actually sends the reset.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showResetFactory();
                }
                break;
            case R.id.find_band_tv:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The dialog is shown and the find command is sent in the same tap. The dialog
                    // only informs the user and its button just closes it.
                    showFindBandDilog();
                    BraceletManager.getManager().getCmdSender().findDevice();
                }
                break;
            case R.id.gyzhi_rl:
            case R.id.hour_mode_rl:
                startActivity(new Intent(mActivity, DeviceSettingsActivity.class));
                break;
            case R.id.time_rl:
                startActivity(new Intent(mActivity, TimeStyleActivity.class));
                break;
            case R.id.handup_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The new state is the switch's current state inverted, and the same mode is
                    // sent for both gesture arguments. Both the key_handup and key_wrist settings
                    // store that mode's ordinal, which initData reads back on the next refresh.
                    boolean isChecked = !switchHandup.isChecked();
                    switchHandup.setChecked(isChecked);
                    SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
                    BraceletManager.getManager().getCmdSender().setGestureEnable(mode, mode);
                    Settings.bracelet().putInt("key_handup", mode.ordinal());
                    Settings.bracelet().putInt("key_wrist", mode.ordinal());
                }
                break;
            case R.id.heart_rl:
                Intent heartIntent = new Intent(mActivity, AlldayHeartActivity.class);
                heartIntent.putExtra("AllDayDetectType", 0);//心率
                startActivity(heartIntent);
                break;
            case R.id.ll_top:
                BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                // Binding needs Bluetooth switched on. A missing adapter or a disabled one shows a
                // hint instead of opening the bind screen.
                if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                    startActivity(new Intent(mActivity, BindDeviceActivity.class));
                } else {
                    ToastUtils.showShort(mActivity, R.string.bluetooth_tips);
                }
                break;
            case R.id.longsit_rl:
                Intent intent = new Intent(mActivity, LongsitActivity.class);
                intent.putExtra("startType", 0);
                startActivity(intent);
                break;
            case R.id.message_tv:
                startActivity(new Intent(mActivity, MessagepushActivity.class));
                break;
            case R.id.msg_push_tv:
                startActivity(new Intent(mActivity, MessagepushActivity.class));
                break;
            case R.id.notremind_rl:
                startActivity(new Intent(mActivity, NotremindActivity.class));
                break;
            case R.id.ota_rl:
                // The boolean argument chooses the kind of update check. When showUpdateOtaDialog
                // returns false, a toast tells the user they already have the latest version.
                if (!App.getAPP().showUpdateOtaDialog(mActivity, false)) {
                    ToastUtils.showShort(mActivity, R.string.setting_softversion_new);
                }
                break;
            case R.id.strava_tv:
                startActivity(new Intent(mActivity, SyncStravaActivity.class));
                break;
            case R.id.target_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showTargetDialog();
                }
                break;
            case R.id.temp_rl:
                Intent tempIntent = new Intent(mActivity, AlldayHeartActivity.class);
                tempIntent.putExtra("AllDayDetectType", 3);//体温
                startActivity(tempIntent);
                break;
            case R.id.tmall_tv:
                startActivity(new Intent(mActivity, TmallActivity.class));
                break;
            case R.id.ui_update_rl:
                // Blocks only when a UI update is pending and the battery is under 10. For
                // example, battery 9 with an update pending shows the low-battery toast and
                // returns, while battery 9 with no update pending goes on to the version check.
                if (SoftwareManager.getManager().isNeedUpdateUI() && BraceletManager.getManager().getBattery() < 10) {
                    ToastUtils.showShort(mActivity, R.string.battery_low);
                    return;
                }
                if (!App.getAPP().showUpdateOtaDialog(mActivity, true)) {
                    ToastUtils.showShort(mActivity, R.string.setting_softversion_new);
                }
                break;
            case R.id.watchface_rl:
                startActivity(new Intent(mActivity, DialActivity.class));
                break;
            case R.id.weather_rl:
                // The result comes back through onActivityResult with REQUEST_WEATHER_CITY.
                startActivityForResult(new Intent(mActivity, CountryListActivity.class), REQUEST_WEATHER_CITY);
                break;
            case R.id.wechat_sports_tv:
                // The code is looked up for the connected device's address. With no code stored
                // for it, the tap does nothing and gives no message.
                String mac = BraceletManager.getManager().getDeviceAddress();
                String wxCode = UserBean.getInstance().getBandDeviceWechatCode(mac);
                if (TextUtils.isEmpty(wxCode))
                    return;
                startActivity(new Intent(mActivity, WechatSportsActivity.class).putExtra("extra_code", wxCode));
                break;
            default:
                break;
        }
    }

    // 显示解绑提示框
    private void showUnbindDialog() {
        // Confirm runs the server unbind and then the local reset in the same click. The reset
        // does not wait for the asynchronous server reply, so the local state is cleared even if
        // the request fails or is skipped.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_message, null);
        final CustomDialog otaDialog = new CustomDialog(mActivity);
        otaDialog.setContentView(view);
        view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogTitle.setText(R.string.sure_unbind_band);
        dialogMessage.setText(R.string.unbind_band_tips);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                otaDialog.dismiss();
            }
        });

        Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.confirm);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUnbind();
                resetUnbindStatus();
                // Stores the "isAuto" flag as true in shared preferences after unbinding.
                SPUtils.put(mActivity, "isAuto", true);
                otaDialog.dismiss();
            }
        });
        // With outside touches ignored, the dialog closes only through its two buttons.
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or mismatched result leaves the city label unchanged.
        if (requestCode == REQUEST_WEATHER_CITY && resultCode == Activity.RESULT_OK) {
            // The city is read back from shared preferences, not from the result intent.
            String city = SPUtils.getStringValue(mActivity, "city");
            SPUtils.getStringValue(App.getAPP(), "city");
            if (weather_city_tv != null) {
                weather_city_tv.setText(city);
            }

            // The location-change broadcast goes out only when a city is stored, so an empty value
            // does not trigger listeners.
            if (!TextUtils.isEmpty(city)) {
                mActivity.sendBroadcast(new Intent("com.android.lanvofen.ACTION_LOCATION_CHANGE"));
            }
        }
    }

    private void showResetFactory() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_message, null);
        final CustomDialog otaDialog = new CustomDialog(mActivity);
        otaDialog.setContentView(view);
        view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogTitle.setText(R.string.sure_reset_factory);
        dialogMessage.setText(R.string.reset_factory_tips);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                otaDialog.dismiss();
            }
        });

        Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.confirm);
        // Confirm sends the factory reset to the band, then clears all local records and bracelet
        // settings. Cancel leaves everything untouched.
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
                clearHistoryData();
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    // 显示查找设备提示框
    private void showFindBandDilog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_message, null);
        final CustomDialog otaDialog = new CustomDialog(mActivity);
        otaDialog.setContentView(view);
        // This dialog shows only the message and one acknowledgement button: the title, cancel
        // button and divider are hidden.
        view.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_msg);
        dialogMessage.setText(R.string.band_vibrate_10s);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
        btnCancel.setVisibility(View.GONE);

        view.findViewById(R.id.view).setVisibility(View.GONE);

        Button btnOK = (Button) view.findViewById(R.id.dialog_ok_btn);
        btnOK.setText(R.string.dialog_hd);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    // 解绑
    private void requestUnbind() {
        // The settings entry keyed by this MAC is removed first, before the network and MAC
        // checks, so it is dropped even when the method returns early.
        final String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        Settings.bracelet().remove(mac);

        // The three early returns for no network, empty MAC and no serial number each happen
        // before the progress dialog is shown, so none of them leaves a spinner open.
        if (!ContextUtil.isNetworkAvailable(mActivity)) {
            ToastUtils.showShort(mActivity, R.string.network_not_available);
            return;
        }

        if (TextUtils.isEmpty(mac)) {
            DebugLogger.e(TAG, "unbind device mac is null");
            return;
        }
        // The server identifies the band by its serial number, looked up per MAC from the user's
        // profile. An empty result means the server is never asked.
        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        if (TextUtils.isEmpty(sn)) {
            DebugLogger.e(TAG, "unbind device sn is null");
            return;
        }
        DialogUtil.showProgress(mActivity, R.string.loading);
        // Both callbacks close the progress dialog, so it is dismissed on success and on failure
        // alike.
        NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, sn, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DialogUtil.closeProgress();
                JSONObject jo;
                try {
                    // The response is cast to String and parsed as JSON. A "retCode" of "0"
                    // triggers a reload of the user's details, so the profile's device list
                    // follows the server. A parse failure is only printed.
                    jo = new JSONObject((String) o);
                    DebugLogger.i(TAG, jo.toString());
                    String code = jo.optString("retCode");
                    if ("0".equals(code)) {
                        App.getAPP().getUserDetailInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
            }
        });
    }

    // 解绑之后恢复绑定状态，删除相关数据
    private void resetUnbindStatus() {
        Settings.bracelet().getString("key_latst_connected_mac", "");

        boolean isUnbind = false;
        // The band is asked to unbind itself only when it is connected and a sender exists. If it
        // was not asked, or it reports false, the link is dropped with disconnect instead.
        if (BraceletManager.getManager().isConnected()) {
            if (BraceletManager.getManager().getCmdSender() != null) {
                // 解绑
                isUnbind = BraceletManager.getManager().getCmdSender().unbindDevice(true);

            }

        }
        if (!isUnbind) {
            BraceletManager.getManager().disconnect();
        }
        // Empties the stored name and MAC. clearHistoryData then clears the whole bracelet
        // settings store as well.
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        clearHistoryData();
        SoftwareManager.getManager();
        // Resets the software update manager's state.
        SoftwareManager.reSet();
        ToastUtils.showSuccShort(mActivity, R.string.unbind_succ);
        // Other components learn of the unbind through this broadcast. initConnectStatus then
        // redraws, and with the MAC now empty it shows the unbound state unless the band still
        // reports a connection.
        mActivity.sendBroadcast(new Intent("com.android.lanvofen.action.UNBIND"));
        initConnectStatus();

    }

    /**
     * Deletes every row of nine record tables, from sports, heart rate and steps to alarms and
     * protocol models. It then clears all bracelet settings, which also resets the step target,
     * wrist switch and stored MAC to their defaults.
     */
    private void clearHistoryData() {
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        // 血氧、血压
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);

        DataSupport.deleteAll(ClockRowItem.class);
        DataSupport.deleteAll(RunningRowItem.class);
        DataSupport.deleteAll(ProtocolModelItem.class);
        Settings.bracelet().clear();
    }

    private void showTargetDialog() {
        View DialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.setting_target));
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);
        // The dialog is built once per call and shared by both button listeners, which close it.
        final AlertDialog builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();
        ArrayList<String> list = new ArrayList<String>();
        // Builds 30 entries from 1000 to 30000 in steps of 1000. Index i stands for 1000 + i ×
        // 1000.
        for (int i = MIN_STEP; i <= 30000; i += MIN_STEP) {
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        try {
            // Maps the shown target to an index. For example, 8000 gives (8000 − 1000) / 1000 = 7.
            // If the label is not a number, parseInt throws, the exception is printed, and the
            // picker keeps its default position.
            loopView.setCurrentPosition((Integer.parseInt(tvTarget.getText().toString()) - MIN_STEP) / MIN_STEP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the index mapping, so index 7 gives 1000 + 7 × 1000 = 8000.
                int target = MIN_STEP + loopView.getSelectedItem() * MIN_STEP;
                // The label updates even when no sender exists. The band and the stored target
                // only change when a sender is present.
                tvTarget.setText(String.valueOf(target));
                builder.dismiss();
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
     * Redraws data and connection status on the UI thread. It does nothing if the fragment has
     * never been attached.
     */
    public void refurbish() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initData();
                    initConnectStatus();
                }
            });
        }

    }

    public void refurbishBattery(int battery) {
        // The value is stored before the attach check, so it is kept even while detached and shown
        // by the next connected redraw in initConnectStatus.
        batteryValue = battery;
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("locke", "refurbishBattery:" + (sync_time_tv == null));
                // Only the label text is updated here. Its visibility is left to
                // initConnectStatus, so a hidden label stays hidden.
                if (sync_time_tv != null) {
                    StringBuffer bf = new StringBuffer();
                    bf.append(getString(R.string.battery_percent));
                    bf.append(":");
                    bf.append(batteryValue);
                    bf.append("%");
                    sync_time_tv.setText(bf.toString());
                }
            }
        });
    }
}
