/*
 * Shows a splash screen, then opens MainActivity after a fixed delay. On creation it first drops a
 * duplicate launcher-started instance when the task already has a root. It then clears the login
 * state and schedules the jump. On the first resume ever, a background thread records which of
 * three fixed package names are installed. It stores them as a JSON list in preferences and turns
 * the related reminder setting on. Pressing back finishes the screen and marks the process to be
 * killed in onDestroy.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.service.MainService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 延时过度页
 */

public class RepeaterActivity extends BaseActivity {

    /**
     * Candidate package names; cleared and refilled inside each first-run scan before matching.
     */
    private List<String> mApps = new ArrayList<>();
    /**
     * Installed subset of mApps, rebuilt on each scan and serialized to preferences.
     */
    private List<String> mList;


    private static final String TAG = "RepeaterActivity";

    /**
     * Preference key for the first-run flag. Only the value NO skips the scan, so an absent or
     * other value triggers it.
     */
    private static final String IS_ONE_START = "IS_ONE_START";
    private static final String YES = "yes";
    private static final String NO = "no";
    private static final String WX_PACKNAME = "com.tencent.mm";
    private static final String QQ_PACKNAME = "com.tencent.mobileqq";
    private static final String MMS_PACKNAME = "com.android.mms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {// 判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // A launcher MAIN intent reaching a non-root instance means the app's task already
            // exists, so this copy closes instead of stacking a second splash.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();// finish掉该Activity
                return;
            }
        }
        setContentView(R.layout.activity_repeater);

        MainService.setLoginState(false);
        App.mHoinIOT.loginByUid("", "");

        // 3000 ms, so MainActivity opens about three seconds after creation.
        startJump(3000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String isStart = SPUtils.getStringValue(this, IS_ONE_START);
        // The flag is written to NO at the start of the thread, so later resumes return here.
        if (NO.equals(isStart)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPUtils.setStringValue(RepeaterActivity.this, IS_ONE_START, NO);

                mApps.clear();
                mApps.add(WX_PACKNAME);
                mApps.add(QQ_PACKNAME);
                mApps.add(MMS_PACKNAME);

                // Flags 0 request only basic PackageInfo; packageName is all that is read.
                List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

                if (packages == null) {
                    return;
                }

                mList = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    try {
                        PackageInfo packageInfo = packages.get(i);

                        boolean isContain = mApps.contains(packageInfo.packageName);

                        if (isContain) {
                            mList.add(packageInfo.packageName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Gson mGson = new Gson();
                // For example, if only the third name is installed this stores
                // ["com.android.mms"]; if none are, it stores [].
                SPUtils.setStringValue(RepeaterActivity.this, "_notify_remind_app", mGson.toJson(mList));

                SPUtils.setBooleanValue(RepeaterActivity.this, "_open_app_notify_remind", true);
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Read by onDestroy, which runs after this finish().
            isKillProcess = true;
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isKillProcess;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only by the back key, so a normal jump to MainActivity keeps the process alive.
        if (isKillProcess)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 延时跳转
     */
    private void startJump(long delayMillis) {
        SPUtils.getBooleanValue(this, "auto_login", false);

        // The runnable starts MainActivity and then finishes the splash, so back from MainActivity
        // does not return here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpMain();
                finish();
            }
        }, delayMillis);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. It is
     * used only for postDelayed, which is why handleMessage is empty.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }

    };

    private void jumpMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
