/*
 * Binds a new phone number or email to the logged-in user in three server steps: request a
 * verification code, check the code the user typed, then save the account on the user's profile.
 * Typing in the account field enables the submit button and shows a clear button. A successful
 * code send starts a 60-second countdown on the code button. Each request answers through a
 * RequestCallback that parses a JSON reply with retCode and message. A successful save rewrites
 * the shared UserBean, caches it, calls logout on App.mHoinIOT when present, and moves on to
 * CompleteMaterialActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etVerCode;
    private Button btnSubmit;
    private ImageView btn_clean;

    private TextView btnGetVerCode;
    private String mAccount;
    private String mPwd;
    /**
     * Holds the countdown task built in setResend; while the countdown runs, the task reposts
     * itself on btnGetVerCode once per second.
     */
    private Runnable reSendRunnable;
    /**
     * Seconds left in the resend countdown; reSendRunnable counts it down from 60 and sets it back
     * to 60 at zero, so the next successful send starts a full minute again.
     */
    private int times = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);
        initTitleBar(R.string.bind_new_phone_number);
        initView();
    }

    private void initView() {
        etAccount = findViewById(R.id.et_phonenumber);
        etVerCode = findViewById(R.id.et_vercode);
        btnSubmit = findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(this);
        btn_clean = findViewById(R.id.btn_clean);
        btnGetVerCode = findViewById(R.id.tv_vercode);
        btnGetVerCode.setOnClickListener(this);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit; a null sequence counts as length 0, which disables submit.
                changeVercodeButtongState(s == null ? 0 : s.length());
                // INVISIBLE keeps the clear button's space in the layout while it is hidden.
                if (s != null && s.length() > 0) {
                    btn_clean.setVisibility(View.VISIBLE);
                } else {
                    btn_clean.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above, which disables submit and hides
                // this button again.
                etAccount.setText("");
            }
        });
    }

    /**
     * 根据输入的长度改变 提交按钮 的状态
     */
    private void changeVercodeButtongState(int length) {
        // Any non-empty account enables submit; compareVerifyCode checks later whether the code
        // field is filled.
        if (length > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The network check runs before the switch, so while offline neither button sends anything
        // and only a toast appears.
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        switch (v.getId()) {
            case R.id.submit_btn:
                // The code is read here and the account inside compareVerifyCode; both are checked
                // for emptiness there before any request.
                String vercode = etVerCode.getText().toString();
                compareVerifyCode(vercode);
                break;
            case R.id.tv_vercode:
                getVerCode();
                break;
        }
    }

    /**
     * Validates both inputs, shows a progress dialog, then asks the server to check the code for
     * this account; only a retCode of "0" moves on to saveUserInfo, which makes the second
     * request.
     */
    private void compareVerifyCode(String verifycode) {
        final String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mContext, R.string.input_new_phone);
            return;
        }
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.showShort(mContext, R.string.empty_vercode);
            return;
        }
        // Both callbacks close the dialog, so it stays up only for this request.
        DialogUtil.showProgress(this, R.string.wait_please);
        // The literal "2" is the same value getVerCode sends when requesting the code.
        NetWorkManager.getInstance().compareVerifyCode(account, "2", verifycode, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                DialogUtil.closeProgress();
                // A reply that is not a String is ignored, and an unparsable one is only logged,
                // leaving the screen as it was.
                if (object instanceof String) {
                    try{
                        JSONObject jo = new JSONObject((String)object);
                        String retCode = jo.optString("retCode");
                        jo.optString("message");
                        if ("0".equals(retCode)) {
                            saveUserInfo(account);
                        } else {
                            ToastUtils.showLong(mContext, R.string.verifycode_error);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Sends the account as email or mobileNo depending on ValidationUtils.isEmail, together with
     * the current userId and the package name. For an email account mobileNo is sent as an empty
     * string. For a phone number no email parameter is sent.
     */
    public void saveUserInfo(final String account) {
        HashMap<String, String> params = new HashMap<>();
        if (ValidationUtils.isEmail(account)) {
            params.put("email", account);
            params.put("mobileNo", "");
        } else {
            params.put("mobileNo", account);
        }
        params.put("userId", String.valueOf(UserBean.getInstance().userid));
        params.put("appPackName", getPackageName());
        NetWorkManager.getInstance().update(params, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                DialogUtil.closeProgress();
                if (object != null) {
                    try {
                        JSONObject jo = new JSONObject((String)object);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        // On retCode "0" the local UserBean is updated the same way as the request
                        // parameters, so it matches what was sent.
                        if ("0".equals(retCode)) {
                            if (ValidationUtils.isEmail(account)) {
                                UserBean.getInstance().email = account;
                                UserBean.getInstance().mobileNo = "";
                            } else {
                                UserBean.getInstance().mobileNo = account;
                            }
                            ToastUtils.showSuccShort(mContext, R.string.save_user_info_success);
                            // Caching happens here, while the instance still holds the values just
                            // set above, and only then is destory called on it.
                            UserTempData.cacheUserBean(mContext);
                            UserBean.getInstance().destory();
                            if (App.mHoinIOT != null) {
                                App.mHoinIOT.logout();
                            }
                            // Starts CompleteMaterialActivity, then closes screens through
                            // ActivityCollector.finishAll, a broadcast with a custom action, and
                            // finish for this activity.
                            startActivity(new Intent(mContext, CompleteMaterialActivity.class));
                            ActivityCollector.finishAll();
                            sendBroadcast(new Intent("ferace_action_finish_all_activity"));
                            finish();
                        } else {
                            // When retCode is not "0", the server's message text is shown as it
                            // is.
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (JSONException e) {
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
     * 获取验证码
     */
    private void getVerCode() {
        // Kept in mAccount; an empty account stops here with a toast and sends no request.
        mAccount = etAccount.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
            return;
        }
        // The button stays unclickable during the request so repeated taps cannot send several
        // codes; every path except a successful send makes it clickable again.
        btnGetVerCode.setClickable(false);
        // The first argument tells the request whether the account looks like an email address.
        NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(mAccount), mAccount, "2", new RequestCallback() {

            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String)object);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");

                        if ("0".equals(retCode)) {
                            setResend();
                            ToastUtils.showSuccShort(mContext, R.string.send_succeed);
                            // The early return skips the line that re-enables the button, so
                            // setResend decides when it becomes clickable again.
                            return;
                        }
                        ToastUtils.showLong(mContext, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for a non-zero retCode, a reply that is not a String, or a parse error.
                btnGetVerCode.setClickable(true);
            }

            @Override
            public void onFail(ServerError error) {
                btnGetVerCode.setClickable(true);
            }
        });
    }

    /**
     * 设置验证码获取时间
     */
    private void setResend() {
        // Shows the full count at once: with times at 60 the label gets "60s", one second before
        // the first tick.
        btnGetVerCode.setText(getString(R.string.code_resend, String.format("%ds", times)));
        btnGetVerCode.setClickable(false);
        reSendRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the first run, after 1 s, sets times to 59 and reposts. The run at 60 s
                // brings it to 0, restores the get-code label, makes the button clickable and
                // resets times to 60 without reposting.
                times--;
                if (times <= 0) {
                    btnGetVerCode.setText(R.string.get_vercode);
                    btnGetVerCode.setClickable(true);
                    times = 60;
                } else {
                    btnGetVerCode.setText(getString(R.string.code_resend, String.format("%ds", times)));
                    btnGetVerCode.setClickable(false);
                    btnGetVerCode.postDelayed(this, 1000);
                }
            }
        };
        // postDelayed on the view runs each tick on the main thread, where btnGetVerCode may be
        // changed.
        btnGetVerCode.postDelayed(reSendRunnable, 1000);

    }

}
