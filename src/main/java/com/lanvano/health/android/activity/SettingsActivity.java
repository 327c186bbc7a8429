/*
 * Settings screen: shows the app version, with the pending new version and a red dot when
 * AppUpdater reports an update. Its rows open the update check, About, account binding and
 * password change. Request code 666, for both permission results and activity results, is
 * forwarded to AppUpdater. Exit asks for confirmation and then tears the session down: auto-login
 * off, user data cleared, IoT and bracelet disconnected. It opens LoginActivity and finishes every
 * tracked activity.
 */
package com.lanvano.health.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.update.AppUpdater;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The views are found before init(), which writes to both of them.
        tvVersion = findViewById(R.id.version_tv);
        ivRed = findViewById(R.id.red_iv);
        init();
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        findViewById(R.id.check_update_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true argument is passed on each manual tap of the update row.
                AppUpdater.getAppUpdater().checkUpGrade(SettingsActivity.this, true);
            }
        });
        findViewById(R.id.about_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAbouteClick();
            }
        });

        findViewById(R.id.account_binding_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AccountBindActivity.class));
            }
        });

        findViewById(R.id.update_pwd_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, UpdatePwdActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 666 reaches AppUpdater; other codes stop at the superclass.
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        }
    }

    TextView tvVersion;
    View ivRed;

    void init() {
        initTitleBar(R.string.setting);
        // No update: the bare version name. Update pending: R.string.version formatted with the
        // current and new version names.
        tvVersion.setText(!AppUpdater.getAppUpdater().isNeedUpdate ? ContextUtil
                                  .getAppVersionName(this) : getString(R.string.version, ContextUtil
                                  .getAppVersionName(this), AppUpdater.getAppUpdater().newVersion));
        // The red dot is only ever made visible here, never hidden, so it reflects the state when
        // the screen was created.
        if (AppUpdater.getAppUpdater().isNeedUpdate) {
            ivRed.setVisibility(View.VISIBLE);
        }
    }


    void onAbouteClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    void onExit() {
        DialogUtil.showMsgDialog(this, R.string.sure_logout, new DialogUtil.DialogClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // The auto_login preference is set to false, so the next launch needs a manual
                // login.
                SPUtils.setBooleanValue(mContext, "auto_login", false); // 注销后账号不需要自动登录
                UserBean.getInstance().destory();

                // App.mHoinIOT is null-checked before logout.
                if (App.mHoinIOT != null) {
                    App.mHoinIOT.logout();
                }

                // LoginActivity is started before finishAll, so a screen remains after the tracked
                // activities close.
                startActivity(new Intent(mContext, LoginActivity.class));

                ActivityCollector.finishAll();

                // The broadcast reaches receivers registered for this action, separately from
                // ActivityCollector's list.
                sendBroadcast(new Intent("ferace_action_finish_all_activity"));
                dialog.dismiss();
                // The bracelet is disconnected only when connected. The exit path then ends by
                // finishing this screen.
                if (BraceletManager.getManager().isConnected()) {
                    BraceletManager.getManager().disconnect();
                }


                SettingsActivity.this.finish();
            }

            @Override
            public void onPositiveClickEd(Dialog dialog, String str) {
                dialog.dismiss();
            }


            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
