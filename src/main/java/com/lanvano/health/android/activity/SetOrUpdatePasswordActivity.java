/*
 * Serves four password flows, selected by the int extra FLAG_NAME, which defaults to updating the
 * password. initView sets the title, the field labels and whether the old-password row is shown.
 * The confirm button sends registration to setPassword, binding to bindAfterSetPassword, and
 * forgot or update to updatePassword. Each validates the fields locally and then sends one request
 * through NetWorkManager. The reply is parsed as JSON, and retCode "0" counts as success. In
 * binding mode, leaving by the title bar or the back key shows a not-completed toast and logs out.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

public class SetOrUpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    public static final int FLAG_REGISTER_PWD = 0x01; // 注册
    public static final int FLAG_UPDATE_PWD = 0x02; // 修改密码
    public static final int FLAG_FORGET_PWD = 0x03; // 忘记密码
    public static final int FLAG_SETPASS_PWD = 0x04; // 设置密码

    /**
     * Intent extra key; callers put one of the FLAG_* values under it.
     */
    public static final String FLAG_NAME = "registPwdOrUpdatePwd";
    /**
     * Any value other than the four flags takes the update-password branches in initView and
     * onClick.
     */
    private int mCurFlag;
    /**
     * Phone number from the "account" extra. It is sent as phone, as userId in forgot mode, and
     * returned to the caller on success.
     */
    private String mAccount;
    /**
     * Verification code from the "code" extra; only registration sends it.
     */
    private String verCode;
    private LinearLayout oldPwdLayout; // 原密码布局
    private TextView tvFirstPwd; // 第一次输入密码提示文字
    private TextView tvSecondPwd; // 第二次输入密码提示文字
    private EditText etOldPwd, etFirstPwd, etSecondPwd; // 输入框
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ste_or_update_pwd);
        mCurFlag = getIntent().getIntExtra(FLAG_NAME, FLAG_UPDATE_PWD); // 进入此界面方式
        mAccount = getIntent().getStringExtra("account"); // 电话号码
        verCode = getIntent().getStringExtra("code"); // 验证码
        initView();
    }

    private void initView() {
        oldPwdLayout = findViewById(R.id.old_pwd_layout);
        tvFirstPwd = findViewById(R.id.first_pwd_tv);
        tvSecondPwd = findViewById(R.id.second_pwd_tv);
        etOldPwd = findViewById(R.id.old_pwd_et);
        etFirstPwd = findViewById(R.id.first_pwd_et);
        etSecondPwd = findViewById(R.id.second_pwd_et);

        btnConfirm = findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);

        // Registration, forgot and binding modes hide the old-password row. Only the default
        // update mode shows it.
        if (mCurFlag == FLAG_REGISTER_PWD) { // 未注册用户注册,无原密码布局
            initTitleBar(R.string.register);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        } else if (mCurFlag == FLAG_FORGET_PWD) { // 忘记密码,无原密码布局
            initTitleBar(R.string.reset_pwd);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        } else if (mCurFlag == FLAG_SETPASS_PWD) {
            // In binding mode the title bar's back action logs out instead of plainly closing, so
            // the user cannot stay signed in without a password.
            initTitleBar(R.string.settings_pwd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
                    logout();
                }
            });
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        } else {
            initTitleBar(R.string.update_pwd);
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.confirm_btn) {
            // Forgot and update modes share updatePassword, which branches on mCurFlag itself.
            if (mCurFlag == FLAG_REGISTER_PWD) {
                setPassword();
            } else if (mCurFlag == FLAG_SETPASS_PWD) {
                bindAfterSetPassword();
            } else {
                updatePassword();
            }
        }
    }

    /**
     * 绑定设置密码
     */
    private void bindAfterSetPassword() {
        // Checks run in order: first field empty, first too short, second empty, second too short,
        // then mismatch. The first failure toasts and returns. For example, "abc12" (5 chars)
        // stops at the first length check.
        final String newPwd = etFirstPwd.getText().toString();
        String secondPwd = etSecondPwd.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (newPwd.length() < 6) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (TextUtils.isEmpty(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
            return;
        }
        if (secondPwd.length() < 6) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (!newPwd.equals(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
            return;
        }
        // userId comes from the UserBean singleton, so a user must already be loaded when binding.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", UserBean.getInstance().userid);
        params.put("phone", mAccount);
        params.put("password", newPwd);
        NetWorkManager.getInstance().updatePassword(params, new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof String) {
                    try {
                        Gson gson = new Gson();
                        JSONObject jo = new JSONObject((String) obj);
                        String retCode = jo.optString("retCode");
                        // Only retCode "0" closes the screen. Any other code shows the server's
                        // "message" text and keeps the form open.
                        if ("0".equals(retCode)) {
                            ToastUtils.show(mContext, R.string.bindings_fulfil, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            String message = jo.optString("message");
                            ToastUtils.show(mContext, message, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    /**
     * 注册,设置密码
     */
    private void setPassword() {
        final String newPwd = etFirstPwd.getText().toString();
        String secondPwd = etSecondPwd.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (newPwd.length() < 6) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (TextUtils.isEmpty(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
            return;
        }
        if (secondPwd.length() < 6) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (!newPwd.equals(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
            return;
        }
        // Registration carries the phone, the verification code from the intent, a fixed company
        // value, the password and this app's package name.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", mAccount);
        params.put("verifyCode", verCode);
        params.put("company", "feracehealth");
        params.put("password", newPwd);
        params.put("appPackName", getPackageName());
        NetWorkManager.getInstance().regUser(params, new RequestCallback() {

            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    try {
                        JSONObject JOToken = new JSONObject((String) object);
                        String retCode = JOToken.optString("retCode");
                        // On success the caller receives RESULT_OK with account and password
                        // extras. A non-zero retCode leaves the screen open with no toast.
                        if ("0".equals(retCode)) {
                            Intent data = new Intent();
                            data.putExtra("account", mAccount);
                            data.putExtra("password", newPwd);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });

    }

    /**
     * 修改密码 忘记密码
     */
    private void updatePassword() {
        String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etFirstPwd.getText().toString();
        String secondPwd = etSecondPwd.getText().toString();
        // The old password is validated only in update mode. In forgot mode its row is hidden and
        // its text is not checked.
        if (mCurFlag == FLAG_UPDATE_PWD) {
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.showLong(mContext, R.string.please_empty_old_pwd);
                return;
            }
            if (oldPwd.length() < 6) {
                ToastUtils.showLong(mContext, R.string.pwd_length_err);
                return;
            }
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (newPwd.length() < 6) {
            ToastUtils.showLong(mContext, R.string.pwd_length_err);
            return;
        }
        // This comes after the new password's length check. In update mode it rejects, for
        // example, old and new both "abc123".
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showLong(mContext, R.string.new_psw_cant_equals_old_psw);
            return;
        }
        if (TextUtils.isEmpty(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.please_confirm_pwd);
            return;
        }
        if (secondPwd.length() < 6) {
            ToastUtils.showLong(mContext, R.string.pwd_length_err);
            return;
        }
        if (!newPwd.equals(secondPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_different_please_confirm);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Update mode identifies the user by UserBean's userid and adds oldPassword. Forgot mode
        // uses the phone number as userId. Any other flag sends only newPassword and appPackName.
        if (mCurFlag == FLAG_UPDATE_PWD) {
            params.put("userId", UserBean.getInstance().userid);
            params.put("oldPassword", oldPwd);
        } else if (mCurFlag == FLAG_FORGET_PWD) {
            params.put("userId", mAccount);
        }
        params.put("newPassword", newPwd);
        params.put("appPackName", getPackageName());
        NetWorkManager.getInstance().updPassword(params, new RequestCallback() {

            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    try {
                        JSONObject JOToken = new JSONObject((String) object);
                        String retCode = JOToken.optString("retCode");
                        // The result extras match setPassword's, so callers can read account and
                        // password the same way for every mode.
                        if ("0".equals(retCode)) {
                            Intent data = new Intent();
                            data.putExtra("account", mAccount);
                            data.putExtra("password", newPwd);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen first. In binding mode the logout follows,
        // mirroring the title bar handler.
        super.onBackPressed();
        if (mCurFlag == FLAG_SETPASS_PWD) {
            ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
            logout();
        }
    }
}
