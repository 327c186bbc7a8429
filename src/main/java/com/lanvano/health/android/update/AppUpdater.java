/*
 * Checks a server for a newer app package, asks the user whether to take it, then downloads and
 * installs it or opens the link in a browser. checkUpGrade posts the device serial, user id and
 * current version list, reads the first entry of the reply, and passes the package link and
 * description to UpgradeApk, which shows the dialog. Accepting starts downloadAPPup, whose
 * callbacks post messages to a main-thread Handler that drives a progress notification and, on
 * success, the install path through checkIsAndroidO. The host activity must forward
 * onRequestPermissionsResult and onActivityResult so install can resume after the unknown-sources
 * step; activity, path and isStart carry that state between calls.
 */
package com.lanvano.health.android.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.CurtVersionListBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.LogUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

    private final String TAG = AppUpdater.class.getName();

    /**
     * Message codes for mHandler: LOAD_IMI carries the download percent in arg1, LOAD_OK carries
     * the saved file path in obj, LOAD_FAIL only clears the notification, and FOWORD_BROASE
     * carries a link that is opened in a browser.
     */
    private static final int LOAD_IMI = 0;

    private static final int LOAD_OK = 2;

    private static final int LOAD_FAIL = 3;

    private static final int FOWORD_BROASE = 4;

    /**
     * Used as the notification id for the download progress notification, so every progress update
     * replaces the same entry.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 666;

    /**
     * Single shared instance, created lazily by getAppUpdater under mLock.
     */
    private static AppUpdater mAppUpdater;

    /**
     * Activity from the latest checkUpGrade call; the install steps use it to request permission
     * and to open the settings screen.
     */
    private Activity activity;

    private static Object mLock = new Object();

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private Notification mNotification;

    /**
     * Last percent reported by the download; onDonwLoading compares against it to drop repeats,
     * and each check resets it to 0.
     */
    private int curIndex = 0;

    /**
     * When true, the outcome of a check (up to date, or the server's message) is shown as a toast;
     * checks started with false stay silent.
     */
    private boolean isClicked;

    /**
     * 1 marks a forced update: declining it in the dialog logs the user out.
     */
    public int isforced;

    /**
     * Set true when the server offers a package and false when it returns an empty list; other
     * replies leave it unchanged.
     */
    public static boolean isNeedUpdate;

    public String newVersion;

    /**
     * Path of the downloaded package, kept so install can be retried after the permission and
     * settings callbacks.
     */
    private String path;

    private AppUpdater() {
    }

    public static AppUpdater getAppUpdater() {
        synchronized (mLock) {
            if (mAppUpdater == null) {
                mAppUpdater = new AppUpdater();
            }
        }
        return mAppUpdater;
    }

    /**
     * 检查版本更新
     */
    public void checkUpGrade(final Activity activity, boolean isClicked) {
        if (activity == null) {
            return;
        }
        // Arms a single install retry in onActivityResult.
        isStart = true;
        this.curIndex = 0;
        this.activity = activity;
        this.isClicked = isClicked;
        // The offline toast is shown even when isClicked is false.
        if (!ContextUtil.isNetworkAvailable(App.getContext())) {
            ToastUtils.toastMessage(App.getAPP(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String sn = UserBean.getInstance().sn;
        // Without a device serial no request is sent.
        if (TextUtils.isEmpty(sn)) {
            LogUtils.i(TAG, "sn is null");
            return;
        }
        params.put("sn", sn);
        params.put("curtVersionList", new CurtVersionListBean(App.getAPP(), null).toString());
        params.put("userid", UserBean.getInstance().userid);

        NetWorkManager.getInstance().upGrade(params, new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof String) {
                    String result = (String) obj;
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A missing retCode defaults to -1 and is treated as an error, showing the
                        // server's message.
                        int retCode = jo.optInt("retCode", -1);

                        if (retCode == 0) {
                            // The time of the last successful check is stored even when no update
                            // is offered.
                            Settings.bracelet().putString("key_last_check_upgrade",
                                    DateUtils.getSystemDataATime());
                            String data = jo.optString("data");
                            LogUtils.i(TAG, "data:" + data);
                            JSONArray jsonArray = new JSONArray(data);
                            if (jsonArray.length() > 0) {
                                // Only the first entry of the list is read; flag 0 means an update
                                // is available, and any other flag falls through to the up-to-date
                                // toast.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                int flag = jsonObject.optInt("flag");
                                if (flag == 0) {

                                    String info = jsonObject.optString("info");

                                    JSONObject object = new JSONObject(info);

                                    isforced = object.optInt("isforced", 0);

                                    String url = object.optString("packPath");
                                    isNeedUpdate = true;
                                    String version = object.optString("version");
                                    // A version without dots gets one between every character, for
                                    // example "123" becomes "1.2.3".
                                    if (!TextUtils.isEmpty(version) && !version.contains(".")) {
                                        StringBuilder sb = new StringBuilder();
                                        int count = version.length();
                                        sb.append(version.substring(0, 1));
                                        for (int i = 1; i < count; i++) {
                                            sb.append(".").append(version.substring(i, i + 1));
                                        }
                                        newVersion = sb.toString();

                                    }
                                    String versionDesc = object.optString("versionDesc");
                                    UpgradeApk(isforced, url, versionDesc);
                                    // Returning here skips the up-to-date toast below.
                                    return;
                                }
                            } else {
                                isNeedUpdate = false;
                            }
                            toast(App.getAPP().getString(R.string.checkout_up_message));
                        } else {
                            toast(jo.optString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; no toast appears.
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
     * The dialog shows the server's description when present, otherwise a forced or normal default
     * text. It is attached to ActivityCollector.getActivity(), not to the stored activity.
     */
    private void UpgradeApk(final int updateFlag, final String updateUrl, String versionDesc) {
        String message;
        //强制更新
        if (TextUtils.isEmpty(versionDesc)) {
            if (updateFlag == 1) {
                message = App.getAPP().getString(R.string.forced_upgrade_message);
            } else {
                message = App.getAPP().getString(R.string.new_message_version);
            }
        } else {
            message = versionDesc;
        }

        DialogUtil.showMsgDialog(ActivityCollector.getActivity(), App.getAPP().getString(R.string.update_title),
                message, App.getAPP().getString(R.string.next_todo),
                App.getAPP().getString(R.string.update_now), new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositiveClickEd(Dialog dialog, String text) {

                    }

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // If the storage permission check fails, the dialog stays open so the user
                        // can tap again.
                        if (ContextUtil.check_WRITE_EXTERNAL_STORAGE(App.getAPP(), 54)) {
                            dialog.dismiss();
                            downloadAPPup(updateUrl);
                        }
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                        // For a forced update, declining ends the session.
                        if (updateFlag == 1) {
                            logout();
                        }
                    }
                });
    }


    /**
     * Creates the notification manager once and registers the channel on Android O and later, then
     * builds a fresh builder at 0% with a maximum of 100. It must run before any LOAD_IMI message,
     * since the handler uses mBuilder.
     */
    private void creadNotfication() {

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) App.getAPP().getSystemService
                    (Context.NOTIFICATION_SERVICE);
        }
        String id = "channel_id_1";
        String name = "channel_name_1";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager
                    .IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        mBuilder = new NotificationCompat.Builder(App.getAPP(), id);

        mBuilder.setContentTitle(App.getAPP().getResources().getString(R.string.upgralder))
                .setContentText("0%")
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.lanvofen.android.R.drawable.icon).setLargeIcon(BitmapFactory
                .decodeResource(App.getAPP().getResources(), com.lanvofen.android.R.drawable.icon)).setProgress(100, 0,
                false);
    }


    /**
     * 下载APP
     *
     * @param uri
     */
    private void downloadAPPup(String uri) {
        if (TextUtils.isEmpty(uri)) {
            LogUtils.i(TAG, "uri is null");
            return;
        }

        // Only links ending in .apk or .APK are downloaded; any other link is sent to the browser
        // through FOWORD_BROASE.
        if (uri.endsWith(".apk") || uri.endsWith(".APK")) {
            ToastUtils.showShort(App.getAPP(), R.string.downloading);
            creadNotfication();
            LogUtils.i(TAG, "downloadAPP Uri:" + uri);
            DownladManager.getInstance(App.getAPP()).downloadFile(uri, new DownladManager.
                    FileCacheManagerDownLoadListener() {
                @Override
                public void onDownLoadSucceed(String path) {
                    Message msg = new Message();
                    msg.what = LOAD_OK;
                    msg.obj = path;
                    // Success is delayed by three seconds before the notification is cleared and
                    // install begins.
                    mHandler.sendMessageDelayed(msg, 3000);
                }

                @Override
                public void onDownLoadFailure() {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                }

                @Override
                public void onDonwLoading(int index) {
                    // Repeated percentages are dropped so the notification is not rebuilt for the
                    // same value.
                    if (index == curIndex) {
                        return;
                    }
                    curIndex = index;
                    Message message = new Message();
                    message.what = LOAD_IMI;
                    message.arg1 = index;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            mHandler.obtainMessage(FOWORD_BROASE, uri).sendToTarget();
        }

    }

    /**
     * Runs on the main looper, so notification updates and activity calls happen on the UI thread
     * whichever thread the download callbacks use.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_IMI:
                    curIndex = msg.arg1;
                    // At 100% the bar is switched to indeterminate, posted, then cancelled at
                    // once, removing the notification.
                    if (msg.arg1 == 100) {
                        mNotification = mBuilder.setProgress(100, msg.arg1, true).setContentText
                                (msg.arg1 + "%").setDefaults(Notification.DEFAULT_LIGHTS)
                                .build();
                        // Assigning the flags replaces any others, so lights fire only on the
                        // first post of this id.
                        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                        mNotificationManager.notify(INSTALL_PACKAGES_REQUESTCODE, mNotification);
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);
                    } else {
                        mNotification = mBuilder.setProgress(100, msg.arg1, false).setContentText
                                (msg.arg1 + "%").setDefaults(Notification.DEFAULT_LIGHTS)
                                .build();
                        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                        mNotificationManager.notify(INSTALL_PACKAGES_REQUESTCODE, mNotification);
                    }
                    break;
                case LOAD_OK:
                    path = (String) msg.obj;
                    if (mNotificationManager != null)
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);
                    // Install goes through checkIsAndroidO using the activity stored by the last
                    // check.
                    checkIsAndroidO(activity, path);
                    break;
                case LOAD_FAIL:
                    if (mNotificationManager != null)
                        mNotificationManager.cancel(INSTALL_PACKAGES_REQUESTCODE);

                    break;
                case FOWORD_BROASE:
                    String url = (String) msg.obj;
                    Uri mUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                    // NEW_TASK is needed because the intent is started from the application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getAPP().startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Turns off auto login, clears the user singleton and the IoT session, opens LoginActivity as
     * a new task, finishes tracked activities and broadcasts an action so other listeners close
     * too.
     */
    protected void logout() {
        SPUtils.setBooleanValue(App.getAPP(), "auto_login", false);
        UserBean.getInstance().destory();
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        Intent intent = new Intent(App.getAPP(), LoginActivity.class);
        App.getAPP().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityCollector.finishAll();
        App.getAPP().sendBroadcast(new Intent("ferace_action_finish_all_activity"));
    }

    /**
     * Toasts only for checks the user started, per isClicked.
     */
    private void toast(String message) {
        if (isClicked) {
            ToastUtils.showShort(App.getAPP(), message);
        }
    }

    public static final int GET_UNKNOWN_APP_SOURCES = 666;

    /**
     * 檢查是否是android O
     */
    private void checkIsAndroidO(Activity context, String path) {
        // On Android O and later the app must be allowed to install packages; if not, the
        // permission is requested and the result returns through onRequestPermissionsResult. Older
        // versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (b) {
                ContextUtil.installAPP(App.getAPP(), path);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest
                        .permission.REQUEST_INSTALL_PACKAGES}, GET_UNKNOWN_APP_SOURCES);
            }
        } else {
            ContextUtil.installAPP(App.getAPP(), path);
        }

    }

    /**
     * android O 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If granted, the saved path is installed; otherwise the unknown-sources settings screen
        // opens for a result, which returns through onActivityResult.
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextUtil.installAPP(App.getAPP(), path);
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                activity.startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    /**
     * True from the start of a check until the first return from the settings screen.
     */
    private boolean isStart;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            // Re-runs the install check only once per upgrade check, so returning from settings
            // again does not loop; the next checkUpGrade re-arms it.
            if (isStart) {
                isStart = false;
                checkIsAndroidO(activity, path);
            }
        }
    }
}
