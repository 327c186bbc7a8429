/*
 * Lets the user pick a nearby Bluetooth LE band and bind it to the account: it scans for named
 * devices, lists them strongest signal first, and on a tap connects and registers the binding with
 * the server. onCreate secures runtime permissions and a location provider before scanning; scan
 * results reach onScanResult, are moved to the main thread and merged into mList, which BLeAdapter
 * renders. A row tap stops the scan, starts the BraceletManager connection and the bind request
 * together, and EventBus connect and bind events then switch the screen between the list and a
 * band prompt. A successful bind starts a full data sync and returns to the home screen, while
 * Bluetooth turning off sends the user home at once.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.imp.BLEService;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.lanvofen.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.lanvofen.blecorelib.scanner.OnScannerDeviceListener;
import com.android.lanvofen.blecorelib.scanner.Scanner;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * BLE扫描设备列表activity
 */
public class BindDeviceActivity extends BaseActivity implements OnScannerDeviceListener, View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; EXTRA_MODEL_NAME is declared alongside them for callers.
     */
    public static final String EXTRA_CODE = "extra_code";
    public static final String EXTRA_MODEL_NAME = "extra_name";
    public static final String EXTRA_FILTER_VALUE = "extra_filter_value";
    private static final int NO_RSSI = -1000;
    /**
     * Signal value forced onto a device the user taps, so getRssiLevel rates it 5, the top level.
     */
    private static final int CONNECT_RSSI = 23;

    private static final boolean DEVICE_NOT_BONDED = false;
    private static final boolean DEVICE_IS_BONDED = true;
    private int filterType;
    private String filterValue;
    /**
     * Set once the permission dialog has been shown, so requstPermissions asks at most once per
     * activity instance.
     */
    private boolean hasRequestComAuth;
    // 权限
    private String[] authComArr;
    private BLeAdapter mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices shown by BLeAdapter, kept sorted by comparator; it is changed only from code that
     * runs on the main thread.
     */
    private List<ExtendedBluetoothDevice> mList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Fixed pool of 10 threads; its only task is posting new devices back to the main thread, and
     * a null value after onDestroy stops further additions.
     */
    private ExecutorService mThreadPool;
    private ImageView ivSearch;
    private AnimationDrawable animationDrawable;
    private String code;
    private String deviceName;
    private String deviceAddr;
    /**
     * Set only by onBindReceived; bindSucc does nothing until it is true.
     */
    private boolean isDeviceBonded;
    private TextView title_tv;
    private TextView subtitle_tv;
    private Scanner mScanner;
    private View band_iv;
    /**
     * Last mode passed to syncData, checked so a CLOSE request is sent only after an ALL sync.
     */
    private SyncDataMode mSyncMode;

    public BindDeviceActivity() {
        authComArr = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_PRIVILEGED};
    }

    /**
     * Returns false on the first permission in authComArr that PackageManager reports as not
     * granted to this package, so all of them must be granted for true.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = getPackageManager();
        for (String auth : authComArr) {
            int permission = pm.checkPermission(auth, getPackageName());
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From Android M on, permissions are granted at runtime: missing ones are requested (request
     * code 1, answered in onRequestPermissionsResult), otherwise a location provider is required
     * before scanning; older versions grant at install time and scan directly.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCompletePhoneAuth()) {
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    DebugLogger.d(TAG, "requstPermissions " + authComArr);
                    requestPermissions(authComArr, 1);
                }
            } else {
                if (!isOpenGps()) {
                    openGPS();
                } else {
                    startScanBle();
                }
            }
        } else {
            startScanBle();
        }
    }

    /**
     * Opens the system location settings screen and starts the scan right away, without waiting
     * for the settings result.
     */
    private void openGPS() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
        startScanBle();
    }

    /**
     * Results are delivered to this activity as OnScannerDeviceListener; the filter drops entries
     * with no BluetoothDevice or an empty advertised name and lets every other device through,
     * including when an exception is thrown.
     */
    private void startScanBle() {
        mScanner.startScan(new BluetoothDeviceFilter() {

            @Override
            public boolean accept(ExtendedBluetoothDevice bluetoothDevice) {
                try {

                    if (bluetoothDevice.device == null || TextUtils.isEmpty(bluetoothDevice.name))
                        return false;
                    List<DeviceSortBean> list = UserBean.getInstance().deviceSortList;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }, this);
    }

    /**
     * True when either the GPS or the network location provider is enabled; only both off counts
     * as location disabled.
     */
    private boolean isOpenGps() {
        LocationManager locationManager
                = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // GPS定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // WLAN或移动网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the user answered, the results are only logged and the flow carries on to the
        // location check and scan.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                int ret = grantResults[i];
                DebugLogger.d(TAG, "onRequestPermissionsResult permission=" + permissions[i] + " result=" + ret);
            }
            if (!isOpenGps()) {
                openGPS();
            } else {
                startScanBle();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        setStatusBarHeight();
        // Registered here and unregistered in onDestroy, so bind and connect events reach the
        // @Subscribe methods only while this screen exists.
        mThreadPool = Executors.newFixedThreadPool(10);
        EventBus.getDefault().register(this);
        filterValue = getIntent().getStringExtra(EXTRA_FILTER_VALUE);
        code = getIntent().getStringExtra(EXTRA_CODE);
        band_iv = (View) findViewById(R.id.band_iv);
        recyclerView = (RecyclerView) findViewById(R.id.devicelist);
        title_tv = (TextView) findViewById(R.id.title_tv);
        subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);
        ivSearch = (ImageView) findViewById(R.id.search_iv);
        // The search icon's drawable must be an AnimationDrawable; changeView stops it once the
        // first device appears.
        animationDrawable = (AnimationDrawable) ivSearch.getDrawable();
        animationDrawable.start();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        DebugLogger.d(TAG, "BluetoothAdapter=" + mBluetoothAdapter);
        mScanner = Scanner.getInstance();
        // Scans immediately when the adapter exists and is on; requstPermissions below may start
        // the scan again once permissions and location are in place.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            startScanBle();
        }
        requstPermissions();
        recyclerView.setAdapter(mAdapter = new BLeAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // finish() does not end onCreate, so the receiver is still registered and onDestroy's
        // unregisterReceiver has a matching registration.
        ensureBLESupported();
        registerRecever();

    }

    /**
     * Orders by signal level descending, strongest first; e.g. o1 at -70 (level 3) and o2 at -48
     * (level 5) give 5 - 3 = 2, placing o1 after o2. Equal levels compare as 0, and
     * Collections.sort is stable, so such devices keep their arrival order.
     */
    private Comparator comparator = new Comparator<ExtendedBluetoothDevice>() {
        @Override
        public int compare(ExtendedBluetoothDevice o1, ExtendedBluetoothDevice o2) {
            return getRssiLevel(o2.rssi) - getRssiLevel(o1.rssi);
        }
    };

    /**
     * Buckets dBm into levels 0..5 with strict greater-than tests, used for sorting and for the
     * row icon's image level. Examples: -48 gives 5, exactly -50 gives 4, -80 gives 2, exactly -95
     * gives 0, and CONNECT_RSSI 23 gives 5.
     */
    private int getRssiLevel(int rssi) {
        if (rssi > -50) {
            return 5;
        } else if (rssi > -65) {
            return 4;
        } else if (rssi > -75) {
            return 3;
        } else if (rssi > -85) {
            return 2;
        } else if (rssi > -95) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Devices without the Bluetooth LE system feature close the screen.
     */
    private void ensureBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource started in onCreate is released here: the scan, the pool (shutdownNow
        // interrupts queued posts), the Bluetooth state receiver and the EventBus registration.
        mScanner.stopScan();
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
            mThreadPool = null;
        }
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }


    /**
     * New devices are appended and re-sorted on the UI thread, posted there from the pool thread,
     * together with the full refresh. A device already listed, as matched by indexOf, only has its
     * rssi copied over and gets a payload rebind of its row. Once onDestroy has nulled the pool,
     * new devices are dropped.
     */
    private void addScannedDevice(final ExtendedBluetoothDevice device) {
        // The first result of any kind hides the search animation and shows the list.
        changeView(1);
        int index = mList.indexOf(device);
        if (index < 0) {
            if (mThreadPool != null) {
                mThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because two results for the
                                // same device can both be queued before either is added.
                                if (mList.indexOf(device) < 0) {
                                    mList.add(device);
                                    Collections.sort(mList, comparator);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        } else {
            ExtendedBluetoothDevice previousDevice = mList.get(index);
            previousDevice.rssi = device.rssi;
            // The "update rssi" payload makes BLeAdapter redraw only the signal icon of this row
            // instead of the whole row.
            mAdapter.notifyItemChanged(index, "update rssi");
        }
        DebugLogger.d("addBondedDevice", "namech=" + device.device.getName() + " address=" + device.device.getAddress());
    }

    /**
     * Marks the chosen device as bonded with a top signal value, clears
     * BLEService.UserDisconnectedFlag before connecting, and shows a progress dialog that the
     * connect or bind event handlers close.
     */
    private void onDeviceSelected(final ExtendedBluetoothDevice exdevice) {
        mScanner.stopScan();
        exdevice.isBonded = DEVICE_IS_BONDED;
        exdevice.rssi = CONNECT_RSSI;
        BLEService.UserDisconnectedFlag = false;
        connetion(exdevice);
        DialogUtil.showProgress(this, R.string.connecting);
    }

    /**
     * deviceName and deviceAddr are kept for rquesteBindHttp and requestWxqrcode. Whether the
     * device advertises the given service UUID is stored under key_is_need_pair, then the
     * connection and the server bind request start together, without waiting for the connection.
     */
    private void connetion(ExtendedBluetoothDevice device) {
        deviceName = device.name;
        deviceAddr = device.address;
        boolean isNeedBond = BluetoothDeviceFilter.compareUUID(device, "00001812-0000-1000-8000-00805f9b34fb");
        Settings.bracelet().putBoolean("key_is_need_pair", isNeedBond);
        BraceletManager.getManager().connect(device.device);
        rquesteBindHttp(deviceAddr);
        DebugLogger.d("Bond", "[service]  connect");
    }


    /**
     * Every call stops the search animation and hides its icon; type 1 shows the device list, type
     * 2 the band image telling the user to tap the band, and other values change nothing more.
     */
    private void changeView(int type) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        ivSearch.setVisibility(View.GONE);
        if (type == 1) {
            recyclerView.setVisibility(View.VISIBLE);
            band_iv.setVisibility(View.GONE);
            title_tv.setText(R.string.select_ble_device);
            subtitle_tv.setText("");
        } else if (type == 2) {
            recyclerView.setVisibility(View.GONE);
            band_iv.setVisibility(View.VISIBLE);
            title_tv.setText(R.string.click_band);
            subtitle_tv.setText(R.string.click_band_detail);
        }
    }

    @Override
    public void onScanResult(final ExtendedBluetoothDevice device) {
        // addScannedDevice touches views and mList, so results are moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addScannedDevice(device);
            }
        });
    }

    @Override
    public void onScanFailure(String errorMsg) {

    }

    @Override
    public void onScannerStatus(ScannerStatus status) {

    }

    @Override
    public void onClick(View v) {
        // Leaving drops any band connection started from this screen before closing it.
        if (v.getId() == R.id.back_btn) {
            BraceletManager.getManager().disconnect();
            finish();
        }
    }

    ///////////////// recever/////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected ev) {
        // Connected but not yet bound, so the user is shown the band prompt (view type 2).
        DialogUtil.closeProgress();
        changeView(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindReceived(EvenMessage.BLEConnect.BindSucc ev) {
        // Set before bindSucc, whose guard depends on it. SUCCESS completes the bind, WAIT leaves
        // the screen as it is, and any other result shows a failure toast and returns to the
        // device list.
        isDeviceBonded = true;
        DialogUtil.closeProgress();
        if (ev.result == ResultMode.SUCCESS) {
            String addr = BraceletManager.getManager().getDeviceAddress();
            boolean isNeedBind = Settings.bracelet().getBoolean(addr, true);
                bindSucc();
        } else {
            if (ev.result != ResultMode.WAIT) {
                ToastUtils.show(getApplicationContext(), R.string.bind_fail, 0);
                changeView(1);
            }
        }
    }

    /**
     * After a bound device, requests a full data sync, closes this screen and forwards to home
     * with a success toast.
     */
    private void bindSucc() {
        if (isDeviceBonded) {
            // 绑定后做同步操作
            syncBraceletData(SyncDataMode.ALL);
            finish();
            ActivityCollector.forwardToHome();
            ToastUtils.showSuccShort(getApplicationContext(), R.string.bind_succ);
        }
    }


    /**
     * Acts only when the band is connected and has a command sender; a CLOSE request is ignored
     * unless the previous mode sent was ALL, and each sent mode is recorded in mSyncMode.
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
     * Undoes a bind attempt: shows msg when non-empty, blanks the stored last-connected name and
     * MAC, disconnects the band and returns to the device list.
     */
    private void bindFail(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(getApplicationContext(), msg, 0);
        }
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");
        BraceletManager.getManager().disconnect();
        changeView(1);
    }

    ///////////////// call back/////////////////
    private void requestCheckDeviceByMac(final BluetoothDevice device) {
        // Without a network the check fails at once through bindFail.
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            bindFail(getString(R.string.bind_fail));
            return;
        }
        DebugLogger.d(TAG, "requestCheckDeviceByMac address=" + device.getAddress());
        NetWorkManager.getInstance().checkDeviceByMac(device.getAddress(), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                if (o instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) o);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        // A retCode of "0" means the server accepted the MAC, and only then is the
                        // connection started; any other code closes the progress dialog and fails
                        // with the server message.
                        if ("0".equals(retCode)) {
                            String data = jo.optString("data");
                            BraceletManager.getManager().connect(device);
                        } else {
                            DialogUtil.closeProgress();
                            bindFail(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindFail(getString(R.string.bind_fail));
                    }
                } else {
                    bindFail(getString(R.string.bind_fail));
                }
            }

            @Override
            public void onFail(ServerError serverError) {
                bindFail(getString(R.string.bind_fail));
            }
        });
    }

    private void rquesteBindHttp(final String address) {
        // Prefers the name stored when the row was tapped, falling back to deviceName from
        // connetion.
        String name = Settings.bracelet().getString("key_latst_connected_name", deviceName);
        String bindBleCode = null;
        List<DeviceSortBean> list = UserBean.getInstance().deviceSortList;
        // The device catalogue comes from UserBean when it is non-empty, otherwise from the cached
        // copy in Settings.
        if (list == null || list.size() == 0) {
            list = (List<DeviceSortBean>) Settings.bracelet().getObject("key bracelet_device_list");
        }

        if (list != null) {
            // The labelled break ends both loops at the first model whose bloothname equals name;
            // e.g. if the second model of the first category matches, its code is used and no
            // later entry is examined.
            out:
            for (DeviceSortBean b : list) {
                for (DeviceModelBean m : b.list) {
                    if (name.equals(m.bloothname)) {
                        bindBleCode = m.code;
                        break out;
                    }
                }
            }
        }

        // Without a matched type code or without a network, no server call is made: false is
        // stored under the device address and bindSucc runs, which only acts once onBindReceived
        // has marked the device bonded.
        if (!TextUtils.isEmpty(bindBleCode) && ContextUtil.isNetworkAvailable(getApplicationContext())) {
            Settings.bracelet().putString("key_bracelet_code", bindBleCode);
            final String devicetypecode = bindBleCode;
            DebugLogger.d(TAG, "rquesteBindHttp namech=" + name + " address=" + address);

            // onFail, a non-zero retCode or an unparsable body rolls the binding back through
            // bindFail.
            NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, address, name, devicetypecode, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                    if (o instanceof String) {
                        try {
                            JSONObject jo = new JSONObject((String) o);
                            String retCode = jo.optString("retCode");
                            String message = jo.optString("message");
                            // On "0" the user details are refreshed, and any returned devices are
                            // parsed as a DeviceBean list and appended to UserBean.deviceList.
                            if ("0".equals(retCode)) {
                                String data = jo.optString("data");
                                App.getAPP().getUserDetailInfo();
                                if (!TextUtils.isEmpty(data)) {
                                    Gson gson = new Gson();
                                    List<DeviceBean> deviceBeanList = gson.fromJson(data, new TypeToken<List<DeviceBean>>() {
                                    }.getType());
                                    UserBean.getInstance().deviceList.addAll(deviceBeanList);
                                    if (deviceBeanList != null && deviceBeanList.size() > 0) {
                                        // Only the first returned device is used here; its QR code
                                        // is saved under key_wechat_sports, or fetched by
                                        // requestWxqrcode when empty.
                                        if (TextUtils.isEmpty(deviceBeanList.get(0).wxqrcode)) {
                                            requestWxqrcode(devicetypecode, deviceBeanList.get(0));
                                        } else {
                                            Settings.bracelet().putString("key_wechat_sports", deviceBeanList.get(0).wxqrcode);
                                        }
                                    }
                                } else {
                                    DebugLogger.e("Bond", "Bind band data is empty");
                                }
                            } else {
                                DialogUtil.closeProgress();
                                bindFail(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLogger.e("Bond", "Bind band error");
                            bindFail(getString(R.string.bind_fail));
                        }
                    }
                }

                @Override
                public void onFail(ServerError serverError) {
                    DebugLogger.e("Bond", "Bind band fail");
                    bindFail(getString(R.string.bind_fail));
                }
            });
        } else {
            Settings.bracelet().putBoolean(address, false);
            bindSucc();
        }

    }


    /**
     * Fetches the WeChat QR code for the device at deviceAddr; on retCode "0" the nested data
     * object's wxqrcode is written to the bean and to Settings, and any other outcome, including
     * onFail, is ignored.
     */
    private void requestWxqrcode(String devicetype, final DeviceBean deviceBean) {
        NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid, getPackageName(), deviceAddr, devicetype, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) o);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            String data = jo.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jores = new JSONObject(data);
                                String wxqcode = jores.optString("wxqrcode");
                                deviceBean.wxqrcode = wxqcode;
                                Settings.bracelet().putString("key_wechat_sports", wxqcode);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }


    /////////////////////////////adaper///////////////////////
    class BLeAdapter extends RecyclerView.Adapter<BLeAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row is not attached here; RecyclerView adds it
            // later.
            View view = getLayoutInflater().inflate(R.layout.device_list_row, null);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            ExtendedBluetoothDevice device = mList.get(position);
            holder.tvName.setText(device.name);
            holder.tvAddress.setText(device.address);
            holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
            holder.ivRssi.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position, List<Object> payloads) {
            // Empty payloads mean a full rebind; any payload, such as "update rssi" from
            // addScannedDevice, refreshes only the signal icon from the device's current rssi.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                ExtendedBluetoothDevice device = mList.get(position);
                holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        class MyHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvAddress;
            ImageView ivRssi;

            public MyHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.name);
                tvAddress = (TextView) itemView.findViewById(R.id.address);
                ivRssi = (ImageView) itemView.findViewById(R.id.rssi);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition indexes mList as currently laid out, and the name is
                        // stored before onDeviceSelected so rquesteBindHttp reads it back under
                        // key_latst_connected_name.
                        ExtendedBluetoothDevice device = mList.get(getLayoutPosition());
                        Settings.bracelet().putString("key_latst_connected_name", device.device.getName());
                        onDeviceSelected(device);
                    }
                });
            }
        }
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default 0 matches neither off state, so an intent without the extra is
                // ignored.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        // Both turning off and off send the user home; other states are ignored.
                        ActivityCollector.forwardToHome();
                        break;
                }
            }
        }
    };

    /**
     * Listens for Bluetooth adapter state changes; unregistered in onDestroy.
     */
    private void registerRecever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

}
