/*
 * Sets up the app's process-wide services and state: in the main process only it starts logging,
 * activity tracking, the IoT layer (which starts MainService once it initializes), the bracelet
 * manager, analytics and the weather database; in every process it starts repeating AMap location
 * updates and asks the fused provider once for a last known location. checkFirmware asks the
 * server for the newest firmware and UI (dial) packages, downLoadFirmware caches each file under
 * the external cache directory, and a runnable on the main-thread handler later calls
 * showUpdateOtaDialog, which offers to launch OtaActivity. getUserDetailInfo fetches the profile,
 * parserUserInfo fills a UserDetailBean and caches it, then triggers a device bind check and an
 * app upgrade check. The static coordinates, city and app instance are shared with other code,
 * while firmwareFile, uiFile, otaRun and otaDialog link the download path to the dialog path.
 */
package com.lanvofen.ifit.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvano.health.android.activity.OtaActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.weather.DatabaseUtil;
import com.lanvano.health.android.entity.DeviceBean;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.update.AppUpdater;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.GCJ02_WGS84Utils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import pointer.no.nrfota.ota.net.NetUtil;

public class App extends LitePalApplication {
    /**
     * gdlong/gdlat come from the AMap listener and are set to -1 on a location error and -2 on a
     * null callback; googlelat/googlelong come from the fused provider and are -1 when it has no
     * location; all stay 0 until a callback runs.
     */
    public static double gdlong, gdlat, googlelong, googlelat;    //高德地图有关联的是经纬度
    /**
     * Filled only by a successful AMap fix, so it stays empty until the first one.
     */
    public static String city = "";
    private final String TAG = App.class.getName();
    /**
     * Assigned as the first step of onCreate, so getAPP returns null before the application is
     * created.
     */
    private static App app;
    /**
     * Assigned only in the main process; in any other process it stays null.
     */
    public static HoinIOT mHoinIOT;

    public static App getAPP() {
        return app;
    }


    /**
     * Created while the Application is built on the main thread, so it posts to the main looper;
     * the OTA dialog runnables go through it so the dialog is always built on the UI thread, even
     * when the download finishes on a worker.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the most recent runnable posted after a download, so showUpdateOtaDialog can remove it
     * once a dialog is already on screen; only the latest one is kept.
     */
    private Runnable otaRun;

    /**
     * downLoadFirmware sets these to the target path before the download completes;
     * showUpdateOtaDialog reads them and also checks that the file exists, so a path without a
     * finished file never shows a dialog.
     */
    private File firmwareFile, uiFile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because callbacks, such as the location listener, reach the
        // instance through App.getAPP().
        app = this;
        String processName = getCurProcessName(this);
        // Only the process whose name equals the package name runs this setup; other processes of
        // the app skip it, and so does the case where getCurProcessName finds no match and returns
        // "".
        if (processName.equals(getPackageName())) {
            DebugLogger.init(this, BuildConfig.DEBUG, BuildConfig.DEBUG);
            ActivityCollectorUtils.init(this);
            mHoinIOT = HoinIOT.getInstance(getApplicationContext());
            // MainService is started only from the success callback; on failure the event is just
            // logged and no service starts.
            mHoinIOT.initialize(new InitializeListener() {
                @Override
                public void onInitializeSuccess() {
                    DebugLogger.d(TAG, "onInitializeSuccess");
                    startService(new Intent(app, MainService.class));
                }

                @Override
                public void onInitializeFailure() {
                    DebugLogger.d(TAG, "onInitializeFailure");
                }
            });

            // Prepares the bracelet manager that checkFirmware, the battery check and onTerminate
            // use later.
            BraceletManager.init(this);
           initUMConfigure(this);
            DatabaseUtil.packDataBase(getApplicationContext());
        }
        // Location setup sits outside the process check, so every process starts its own AMap
        // client; initLocation must run before startLocation because startLocation uses the client
        // it creates.
        initLocation();
        startLocation();

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        // The AMap client has already started above; this check only guards the fused-provider
        // request, and when neither fine nor coarse location is granted googlelat/googlelong keep
        // their default 0.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            // The request is asynchronous, so the values are filled some time after onCreate
            // returns; a null result is stored as -1 so callers can tell it apart from the initial
            // 0.
            client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        Log.e("location", location.getLatitude() + "++++" +location.getLongitude());
                        googlelat = location.getLatitude();
                        googlelong = location.getLongitude();
                    } else {
                        Log.e("location", "location == null+++++");
                        googlelat = -1;
                        googlelong = -1;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks the running processes for the entry whose pid matches this process; returns "" if none
     * matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Static so it can also be called with any Context; onCreate calls it only in the main
     * process, with "i-Fit" as the channel and the device id from ContextUtil as the last
     * argument.
     */
    public static void initUMConfigure(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", "i-Fit", 1, ContextUtil.getDeviceId(context));

    }


    /**
     * The directory depends on packtype, which is empty until checkFirmware sets it, giving
     * "watch_firmware_" in that case; firmware and UI files for one bracelet code share one
     * directory.
     */
    public String getFirmwareDirName() {
        return "watch_firmware_" + packtype;
    }

    /**
     * Set by checkFirmware from the current bracelet code and used as the query key for both
     * server requests.
     */
    private String packtype = "";

    /**
     * Does nothing until the device's software info is available, since its firmware code is part
     * of the first query; then two independent requests run, one for firmware and one for UI
     * resources, and each may trigger its own download and dialog.
     */
    public void checkFirmware() {
        if (SoftwareManager.getManager().getDeviceSoftwareInfo() == null) {
            return;
        }
        packtype = com.lanvano.health.android.utils.ContextUtil.getBraceletCode();
        DebugLogger.d("OTATEST","packtype="+packtype+";FirmwareCode="+String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode()));
        NetWorkManager.getInstance().queryNewVersion(packtype, getPackageName(),  String.valueOf(SoftwareManager.getManager().getDeviceSoftwareInfo().getFirmwareCode()), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Every check fails quietly: a non-String result, a missing retCode, a retCode
                // other than 0, missing fields or an empty version all end the callback without a
                // download.
                if (o != null && o instanceof String) {
                    try {
                        DebugLogger.d("OTATEST", ((String) o));
                        JSONObject jObj = new JSONObject((String) o);
                        if (jObj.has("retCode")) {
                            int retCode = jObj.getInt("retCode");
                            if (retCode == 0) {
                                if (jObj.has("data")) {
                                    JSONObject dataObj = jObj.getJSONObject("data");
                                    if (dataObj.has("version") && dataObj.has("pack_path")) {
                                        String version = dataObj.optString("version");
                                        if (version.length() > 0) {
                                            String pack_path = dataObj.optString("pack_path");
                                            // The newest version is recorded before the download
                                            // so the later dialog's Update button can read it
                                            // through getLastFirmware as the versionCode extra.
                                            SoftwareManager.getManager().setLastFirmware(SoftwareManager.parserFromService(false,version));
                                            downLoadFirmware(pack_path, version,false);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
            }
        });

        // The UI query is keyed only by packtype and reads the uiversion and uiurl fields instead
        // of version and pack_path.
        NetWorkManager.getInstance().queryMaxVersionCommon(packtype, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null && o instanceof String) {
                    try {
                        JSONObject jObj = new JSONObject((String) o);
                        if (jObj.has("retCode")) {
                            int retCode = jObj.getInt("retCode");
                            if (retCode == 0) {
                                if (jObj.has("data")) {
                                    JSONObject dataObj = jObj.getJSONObject("data");
                                    if (dataObj.has("uiversion") && dataObj.has("uiurl")) {
                                        String version = dataObj.optString("uiversion");
                                        if (version.length() > 0) {
                                            String pack_path = dataObj.optString("uiurl");
                                            // The true flag passed to parserFromService and to
                                            // downLoadFirmware marks this as the UI package rather
                                            // than firmware.
                                            SoftwareManager.getManager().setLastUiSoftwareInfo(SoftwareManager.parserFromService(true, version));
                                            downLoadFirmware(pack_path, version,true);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });

    }

    /**
     * Returns at once for an empty url; otherwise records the target file for the firmware or UI
     * slot, reuses a cached non-empty file if present, or downloads it on a background thread, and
     * in both cases schedules the dialog SHOW_OTA_DIALOG_DELAY ms later.
     */
    private void downLoadFirmware(final String url, final String versionCode,final boolean isUi) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        File folder = new File(getExternalCacheDir(), getFirmwareDirName());
        // mkdir creates only the last directory level and returns false if it already exists,
        // which is the normal case on later runs.
        folder.mkdir();
        // The file name comes from the url, so the same url always maps to the same cached file,
        // and that is what lets the branch below skip the network on a repeat call.
        final File file = new File(folder, MediaUitl.getFileName(url));
        if (isUi){
            uiFile = file;
        }else {
            firmwareFile = file;
        }


        // A cached file with length greater than 0 is reused as is; a zero-length file counts as
        // missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no current activity the dialog is not shown, and this branch does not
                    // reschedule it.
                    if (ActivityCollector.getActivity() == null) {
                        return;
                    }
                    // A non-null otaDialog means one is already on screen, so if the firmware and
                    // UI paths both fire, the second one is skipped while the first is open.
                    if (otaDialog == null) {
                        showUpdateOtaDialog(ActivityCollector.getActivity(),isUi);
                    }
                }
            }, SHOW_OTA_DIALOG_DELAY);
        } else {
            // The download runs off the main thread; the dialog step is routed back through
            // mHandler.
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtil.downLoadFirmware(url, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Only a 200 response is written to disk; any other code ends the
                            // callback with nothing saved.
                            if (response.code() == 200) {
                                InputStream inputStream = response.body().byteStream();
                                // Data goes first to a sibling path, for example "pack.bin"
                                // downloads into "pack.bin.tmp", so the final path only appears
                                // once the whole body has been copied, and the exists() checks
                                // never see a partial file.
                                final File tmpFile = new File(file.getPath() + ".tmp");
                                FileOutputStream outputStream = new FileOutputStream(tmpFile);
                                // Copies the stream in 1024-byte chunks until read returns -1.
                                byte[] buff = new byte[1024];
                                int len = 0;
                                while ((len = inputStream.read(buff)) != -1) {
                                    outputStream.write(buff, 0, len);
                                }
                                outputStream.flush();
                                outputStream.close();
                                // If the rename fails the method stops here, so no dialog is
                                // scheduled for this download.
                                if (!tmpFile.renameTo(file)) {
                                    return;
                                }
                                // Storing the runnable in otaRun lets showUpdateOtaDialog cancel
                                // it if a dialog for this update is shown first through another
                                // path.
                                final Runnable run = otaRun = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (otaDialog == null) {
                                            // The current activity may be null by now;
                                            // showUpdateOtaDialog then returns false and nothing
                                            // appears.
                                            showUpdateOtaDialog(ActivityCollector.getActivity(),isUi);
                                        }
                                    }
                                };
                                mHandler.postDelayed(run, SHOW_OTA_DIALOG_DELAY);
                            }
                        }
                    });
                }
            });
            downloadThread.start();
            return;
        }
    }


    /**
     * Non-null exactly while a dialog exists; the dismiss listener and the finishing-activity
     * branch reset it to null so later posts can show a new one.
     */
    CustomDialog otaDialog;
    /**
     * 3 * 1000 = 3000 ms between a file being ready and the dialog being offered.
     */
    final int SHOW_OTA_DIALOG_DELAY = 3 * 1000;


    /**
     * Returns false for a null activity, when SoftwareManager reports no update for the chosen
     * kind, or when the cached file is missing; returns true once a dialog has been built, even if
     * the activity was finishing and the dialog was not shown.
     */
    public boolean showUpdateOtaDialog(final Activity context,final boolean isUI) {
        if (context == null) {
            return false;
        }

        SoftwareManager manager = SoftwareManager.getManager();

        boolean needUpdate = isUI ? manager.isNeedUpdateUI() : manager.isNeedUpdate();

        if (needUpdate) {
            final File file = isUI ? uiFile : firmwareFile;
            if (file != null && file.exists()) {
                // Removes any pending post-download runnable so it does not try to open a second
                // dialog after this one.
                if (otaRun != null) {
                    mHandler.removeCallbacks(otaRun);
                }

                // The size is shown in whole kilobytes with integer division, for example
                // 1,536,000 bytes gives 1500 and 1023 bytes gives 0.
                final long len = file.length() / 1024;
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
                otaDialog = new CustomDialog(context);
                otaDialog.setContentView(view);

                view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);

                TextView view_title = view.findViewById(R.id.dialog_title);
                TextView view_msg = view.findViewById(R.id.dialog_msg);

                view_title.setText(R.string.ota_update);
                // The kilobyte count is passed as the format argument of either the UI or the
                // firmware message string.
                view_msg.setText(getString(isUI ? R.string.sure_to_ota_ui : R.string.sure_to_ota, String.valueOf(len)));


                Button btn_cancel = view.findViewById(R.id.dialog_cancel_btn);
                btn_cancel.setText(R.string.next_todo);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otaDialog.dismiss();
                    }
                });

                Button btn_ok = view.findViewById(R.id.dialog_ok_btn);
                btn_ok.setText(R.string.update_now);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check reads the firmware update flag and the bracelet battery; when
                        // the firmware needs an update and the battery is below 10 (9 blocks, 10
                        // passes), a toast is shown and the dialog stays open.
                        if (SoftwareManager.getManager().isNeedUpdate() && BraceletManager.getManager().getBattery() < 10) {
                            ToastUtils.showShort(getApplicationContext(), R.string.battery_low);
                            return;
                        }
                        // Falls back to "" when no newest firmware was recorded; the same extra is
                        // sent for UI installs too.
                        String versionCode = "";
                        if (SoftwareManager.getManager().getLastFirmware() != null) {
                             versionCode = SoftwareManager.getManager().getLastFirmware().getVersionCode();
                        }
                        // startActivity here runs on the Application rather than the activity,
                        // which is why FLAG_ACTIVITY_NEW_TASK is added; isUI chooses between the
                        // dial-install and firmware-upgrade commands, and the cached file path is
                        // passed on.
                        startActivity(new Intent(context, OtaActivity.class).putExtra("versionCode", versionCode).putExtra("isUI",isUI).putExtra("cmd", isUI ? OtaActivity.CMD_DIAL_INSTALL : OtaActivity.CMD_FIRMWARE_UPGRADE).putExtra("filePath", file == null ? "" : file.getPath()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        otaDialog.dismiss();
                    }
                });

                // Touching outside the dialog does not close it, so the user has to decide through
                // one of the buttons.
                otaDialog.setCanceledOnTouchOutside(false);
                // Clearing the field on every dismiss, from either button, is what lets a later
                // post show a new dialog.
                otaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        otaDialog = null;
                    }
                });

                // An activity that is finishing cannot show the dialog, so the reference is
                // dropped to keep otaDialog from blocking future dialogs.
                if (!context.isFinishing()) {
                    otaDialog.show();
                } else {
                    otaDialog = null;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing without a serial number in UserBean; on a String response that parserUserInfo
     * accepts, it broadcasts "ferace_action_user_info_change" so listeners reload the profile,
     * while a failed request or rejected response produces no broadcast.
     */
    public void getUserDetailInfo(){
        if (TextUtils.isEmpty(UserBean.getInstance().sn)){
            return;
        }
        DebugLogger.i(TAG,"getUserDetailInfo start");
        HashMap<String, String> params = new HashMap<>();
        params.put("curSn", UserBean.getInstance().sn);
        params.put("appPackName", getPackageName());

        NetWorkManager.getInstance().getUserInfo(params, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof String){
                    if (parserUserInfo((String) object)){
                        Intent intent = new Intent("ferace_action_user_info_change");
                        App.this.sendBroadcast(intent);
                    }

                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    /**
     * Returns true only for retCode "0" after the whole profile is stored; any exception,
     * including getJSONObject throwing when "data" is absent or a Gson parse error, is caught and
     * gives false.
     */
    private boolean parserUserInfo(String object) {
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(object);
            DebugLogger.d("getUserDetailInfo",jo.toString());
            String retCode = jo.optString("retCode");
            if ("0".equals(retCode)) {
                UserDetailBean bean =null;
                // The serial number is saved as soon as retCode is "0", before the data object is
                // read.
                SPUtils.setStringValue(getApplicationContext(), "local_sn", UserBean.getInstance().sn);
                jo = jo.getJSONObject("data");
                if (jo !=null){
                    bean = new UserDetailBean();
                    bean.sn = UserBean.getInstance().sn;
                    bean.userId = jo.optString("userId");
                    bean.mobileNo = jo.optString("mobileNo");
                    DebugLogger.i(TAG,"MobileNo:"+bean.mobileNo);
                    bean.nickName = jo.optString("nickName");
                    bean.photoId = jo.optString("photoId");
                    bean.height = jo.optString("height");
                    bean.sex = jo.optString("sex");
                    bean.cityId = jo.optString("cityId");
                    bean.weight = jo.optString("weight");
                    bean.stepLen = jo.optString("steplen");
                    bean.signature = jo.optString("signature");
                    bean.birthday=jo.optString("birthday");
                    bean.email=jo.optString("email");
                    // The photo id is stored separately under key_last_login_head.
                    Settings.bracelet().putString("key_last_login_head", bean.photoId);
                    // The device category list is saved under "key bracelet_device_list" only when
                    // it is non-empty; checkDeviceIsBond falls back to this cached copy when a
                    // later profile brings none.
                    if (!jo.isNull("list")) {
                        String list = jo.getString("list");
                        List<DeviceSortBean> deviceSortList = gson.fromJson(list, new TypeToken<List<DeviceSortBean>>() {
                        }.getType());
                        if (deviceSortList != null && deviceSortList.size() > 0) {
                            bean.deviceSortList.addAll(deviceSortList);
                            Settings.bracelet().putObject("key bracelet_device_list",deviceSortList);
                        }
                    }
                    // parserDeviceList returns null for an empty string, so a profile without
                    // devices leaves deviceList unchanged.
                    String deviceListStr = jo.optString("deviceList");
                    List<DeviceBean> list = parserDeviceList(gson, deviceListStr, bean);
                    if (list!=null){
                        bean.deviceList.addAll(list);
                    }

                    String interestListStr = jo.optString("interestList");
                    if (!TextUtils.isEmpty(interestListStr)) {
                        List<String> interestList = gson.fromJson(interestListStr, new TypeToken<List<String>>() {
                        }.getType());
                        if (interestList != null) {
                            bean.interestList.addAll(interestList);
                        }
                    }

                    // Only the first oauth entry is read, and its thirdPartyDetail field is itself
                    // a JSON string that has to be parsed again.
                    if (!jo.isNull("userOauthList")) {
                        String str = jo.optString("userOauthList");
                        if (!TextUtils.isEmpty(str)) {
                            JSONArray array = new JSONArray(str);
                            if (array.length() > 0) {
                                String thirdstr =((JSONObject) array.get(0)).optString("thirdPartyDetail");
                                if (!TextUtils.isEmpty(thirdstr)) {
                                    JSONObject thirdPartyDetail = new JSONObject(thirdstr);
                                    bean.oauthName=thirdPartyDetail.optString("oauthName");
                                    bean.nicknameWx=thirdPartyDetail.optString("nickname");
                                    bean.oauthId=thirdPartyDetail.optString("openid");
                                    DebugLogger.i(TAG,"bean.oauthName:"+bean.oauthName);
                                    DebugLogger.i(TAG,"bean.nicknameWx:"+bean.nicknameWx);
                                }
                            }
                        }
                    }

                }

                // The parsed bean replaces the in-memory user and is then cached in UserTempData
                // and in settings under key_last_login_lin_info.
                UserBean.getInstance().init(bean);
                UserTempData.cacheUserBean(getApplicationContext(), bean);
                Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
                //登陆成功保存一下登录状态
                SPUtils.setBooleanValue(getApplicationContext(), "auto_login", true);
                //登陆成功，检查蓝牙手环和账号是否绑定，如果没绑定就绑定一下
                checkDeviceIsBond(bean);
                //登陆成功就检查有没有版本更新
                String last_date_str = Settings.bracelet().getString("key_last_check_upgrade", "");
                // The app upgrade check runs whenever the stored date string differs from the
                // current one, including when nothing has been stored yet.
                String datastr = DateUtils.getSystemDataATime();
                if (!datastr.equals(last_date_str)) {
                    AppUpdater.getAppUpdater().checkUpGrade(ActivityCollector.getActivity(), false);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Returns null for an empty string and otherwise the list as parsed; as a side effect, when a
     * last-connected MAC is stored, the wxqrcode of the first device whose androidonlymark equals
     * that MAC is saved under key_wechat_sports.
     */
    private List<DeviceBean> parserDeviceList(Gson gson, String deviceListStr, UserDetailBean userDetailBean) {
        if (!TextUtils.isEmpty(deviceListStr)) {
            List<DeviceBean> deviceList = gson.fromJson(deviceListStr, new TypeToken<List<DeviceBean>>() {
            }.getType());
            if (deviceList != null && deviceList.size() > 0) {
                String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
                if (TextUtils.isEmpty(mac)) {
                    return deviceList;
                }
                for (DeviceBean bean:deviceList) {
                    if (mac.equals(bean.androidonlymark)){
                        Settings.bracelet().putString("key_wechat_sports", bean.wxqrcode);
                        break;
                    }
                }
            }
            return deviceList;
        }
        return null;
    }


    /**
     * 检查蓝牙手环和账号是否绑定
     */
    private void checkDeviceIsBond(UserDetailBean userDetailBean) {
        // The bond flag is keyed by the MAC string itself and defaults to true, so the method goes
        // on only when false was stored for that MAC; for example an unknown MAC reads true and
        // returns at once.
        String name = Settings.bracelet().getString("key_latst_connected_name", "");
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        boolean isBond = Settings.bracelet().getBoolean(mac, true);
        if (isBond) {
            return;
        }
        // With no stored device name there is nothing to match against the category lists.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String bindBleCode = null;
        List<DeviceSortBean> deviceSortList = userDetailBean.deviceSortList;
        if (deviceSortList == null || deviceSortList.size() == 0) {
            // Uses the copy parserUserInfo cached when the fresh profile has no categories.
            deviceSortList = (List<DeviceSortBean>)Settings.bracelet().getObject("key bracelet_device_list");
        }
        if (deviceSortList != null) {
            // The labeled break leaves both loops at the first model whose bloothname equals the
            // stored name, so that model's code is used.
            outer:
            for (DeviceSortBean bean:deviceSortList) {
                for (DeviceModelBean b:bean.list) {
                    if (name.equals(b.bloothname)) {
                        bindBleCode = b.code;
                        break outer;
                    }
                }
            }
        }

        // Without a matched code or a network connection the bind is skipped and the flag stays as
        // it is.
        if (!TextUtils.isEmpty(bindBleCode) && com.lanvano.health.android.utils.ContextUtil.isNetworkAvailable(getApplicationContext())) {
            // The bracelet code is stored before the request, so it is kept even if the bind
            // fails.
            Settings.bracelet().putString("key_bracelet_code", bindBleCode);
            NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, mac,
                    name, bindBleCode, new RequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
                            if (o instanceof String) {
                                try {
                                    JSONObject jo = new JSONObject((String) o);
                                    String retCode = jo.optString("retCode");
                                    jo.optString("message");
                                    if ("0".equals(retCode)) {
                                        String data = jo.optString("data");
                                        if (!TextUtils.isEmpty(data)) {
                                            List<DeviceBean> deviceList = new Gson().fromJson(data, new TypeToken<List<DeviceBean>>() {
                                            }.getType());
                                            // The devices returned by the server are appended to
                                            // the in-memory list; a retCode other than "0" or an
                                            // empty data field changes nothing.
                                            UserBean.getInstance().deviceList.addAll(deviceList);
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
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Drops the bracelet connection when the application is torn down.
        BraceletManager.getManager().disconnect();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Creates a fresh client and default option and attaches locationListener; it must run again
     * after destroyLocation, because that method nulls the client startLocation uses.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

//默认的定位参数

    private AMapLocationClientOption getDefaultOption() {
        // With single-shot mode off and the 5000 ms interval, the client keeps calling the
        // listener every 5 s until it is stopped; setNeedAddress(true) is what fills getCity(),
        // which the listener copies into city.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(5000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
         mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
         mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }


    /**
     * On error code 0 it stores the coordinates and city, saves a WGS-84 copy as strings in
     * SharedPreferences and broadcasts a location change; on any other code it sets -1 and
     * schedules a full restart after 15 s; on a null location it sets -2 and does not retry; it
     * also logs a debug report.
     */
    AMapLocationListener locationListener = new com.amap.api.location.AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                StringBuffer sb = new StringBuffer();
                if (amapLocation.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    gdlong = amapLocation.getLongitude();
                    gdlat = amapLocation.getLatitude();
                    city = amapLocation.getCity();

                    // AMap reports GCJ-02 coordinates, so they are converted to WGS-84 before
                    // being stored for other code, while gdlong/gdlat keep the raw AMap values.
                    GCJ02_WGS84Utils.LocateInfo wgs84 = GCJ02_WGS84Utils.gcj02_To_Wgs84(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // Values are saved as strings through concatenation, so readers must parse
                    // them back to numbers.
                    SPUtils.setStringValue(App.getAPP(), "location_longitude", wgs84.getLongitude() + "");
                    SPUtils.setStringValue(App.getAPP(), "location_latitude", wgs84.getLatitude() + "");
                    sendBroadcast(new Intent("com.android.lanvofen.ACTION_LOCATION_CHANGE"));


                    sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
                    sb.append("经    度    : " + amapLocation.getLongitude() + "\n");
                    sb.append("纬    度    : " + amapLocation.getLatitude() + "\n");
                    sb.append("WGS84经度    : " + wgs84.getLongitude() + "\n");
                    sb.append("WGS84纬度    : " + wgs84.getLatitude() + "\n");
                    sb.append("精    度    : " + amapLocation.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + amapLocation.getProvider() + "\n");

                    sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + amapLocation.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + amapLocation.getSatellites() + "\n");
                    sb.append("国    家    : " + amapLocation.getCountry() + "\n");
                    sb.append("省            : " + amapLocation.getProvince() + "\n");
                    sb.append("市            : " + amapLocation.getCity() + "\n");
                    sb.append("城市编码 : " + amapLocation.getCityCode() + "\n");
                    sb.append("区            : " + amapLocation.getDistrict() + "\n");
                    sb.append("区域 码   : " + amapLocation.getAdCode() + "\n");
                    sb.append("地    址    : " + amapLocation.getAddress() + "\n");
                    sb.append("兴趣点    : " + amapLocation.getPoiName() + "\n");

                } else {
                    gdlong = -1;
                    gdlat = -1;
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                    sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                    sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");

                    // The restart destroys the client, builds a new one and starts it after 15 *
                    // 1000 = 15000 ms; the order matters because destroyLocation nulls the client
                    // that startLocation would otherwise use.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLogger.d("LocationTest", "startLocation again....");
                            destroyLocation();
                            initLocation();
                            startLocation();
                        }
                    }, 15 * 1000);
                }

                // The quality report is added for both success and failure, and the whole report
                // only goes to the debug log.
                sb.append("***定位质量报告***").append("\n");
                sb.append("* WIFI开关：").append(amapLocation.getLocationQualityReport().isWifiAble() ? "开启" : "关闭").append("\n");
                sb.append("* GPS星数：").append(amapLocation.getLocationQualityReport().getGPSSatellites()).append("\n");
                sb.append("* 网络类型：" + amapLocation.getLocationQualityReport().getNetworkType()).append("\n");
                sb.append("* 网络耗时：" + amapLocation.getLocationQualityReport().getNetUseTime()).append("\n");
                sb.append("****************").append("\n");
                String result = sb.toString();
                DebugLogger.d("LocationTest", result);
            } else {
                gdlong = -2;
                gdlat = -2;
                DebugLogger.d("LocationTest", "定位失败，loc is null");
            }
        }
    };

    /**
     * Reapplies the option before starting, and needs initLocation to have run first because it
     * uses locationClient directly.
     */
    private void startLocation() {
        DebugLogger.d("LocationTest", "startLocation");
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Stops callbacks but keeps the client, so startLocation can resume without calling
     * initLocation again.
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * Releases the client and clears both fields; the null check turns a second call into a no-op,
     * and initLocation must run before any later startLocation.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
