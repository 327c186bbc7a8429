/*
 * Checks the current account before a phone number is bound. The account is the mobile number, or
 * the email when no number is set, and is shown through ContextUtil. The user asks the server to
 * send a code, enters it, and the server checks it; a match opens BindPhoneNumberActivity. Both
 * requests take the account from UserBean, not from the text field. The send button is disabled
 * while its request runs and, after a successful send, during a 60-second countdown driven by a
 * Runnable that reposts itself.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_et;
    private EditText edtVerifyCode;
    private ImageView btn_clean;
    private Button btnSubmit;
    private TextView btnGetVerCode;
    /**
     * Seconds left in the resend countdown, reset to 60 when it reaches 0.
     */
    private int times = 60;
    private String mPwd, mAccount;
    /**
     * The countdown step, posted on btnGetVerCode once a second.
     */
    private Runnable reSendRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        initTitleBar(R.string.verify_phone_number);
        initView();
    }

    private void initView() {
        edit_et = (EditText) findViewById(R.id.edit_et);
        edtVerifyCode = (EditText) findViewById(R.id.verifycode_edt);
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(this);
        btn_clean = (ImageView) findViewById(R.id.btn_clean);

        btnGetVerCode = (TextView) findViewById(R.id.tv_vercode);
        btnGetVerCode.setOnClickListener(this);

        // The email is used only when there is no mobile number; getAccount applies the same rule.
        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)){
            edit_et.setText(ContextUtil.getEmail(UserBean.getInstance().email));
        }else {
            edit_et.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
        }

        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the displayed text; neither request reads this field.
                edit_et.setText("");
            }
        });

    }

    private String getAccount(){
        String account;

        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            account = UserBean.getInstance().email;
        } else {
            account = UserBean.getInstance().mobileNo;
        }

        return account;
    }

    @Override
    public void onClick(View view) {
        String account = "";
        switch (view.getId()) {
            case R.id.tv_vercode:
                getVerCode();
                break;
            case R.id.submit_btn:
                if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
                    account = UserBean.getInstance().email;
                } else {
                    account = UserBean.getInstance().mobileNo;
                }

                String phone = getAccount();
                if (TextUtils.equals(phone, account)) {
                    // The code is checked against the account from UserBean, not against the
                    // edited field.
                    compareVerifyCode(phone, edtVerifyCode.getText().toString());
                } else {
                    ToastUtils.showLong(mContext, R.string.compare_phone_number);
                }
                break;
        }
    }

    private void compareVerifyCode(String phone, String verfyCode) {
        // An empty account or code is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
            return;
        }
        if (TextUtils.isEmpty(verfyCode)) {
            ToastUtils.showShort(mContext, R.string.empty_vercode);
            return;
        }
        // Passes "1" as the type, the same value used when the code was requested in getVerCode.
        NetWorkManager.getInstance().compareVerifyCode(phone, "1", verfyCode, new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) object);
                        String retCode = jo.optString("retCode");
                        // getString throws JSONException when message is missing; the catch below
                        // swallows it and nothing is shown.
                        jo.getString("message");
                        if ("0".equals(retCode)) {
                            startActivity(new Intent(mContext,BindPhoneNumberActivity.class));
                        } else {
                            ToastUtils.showShort(getApplicationContext(),R.string.verifycode_error);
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

    private void getVerCode() {
        mAccount = getAccount();
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort(mContext, R.string.empty_phone_number);
            return;
        }

        // Blocks repeat taps until the request finishes; each path below either starts the
        // countdown or makes the button clickable again.
        btnGetVerCode.setClickable(false);

        // The first argument tells getVerifyingCode whether mAccount is an email address.
        NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(mAccount), mAccount, "1", new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) object);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            setResend();
                            ToastUtils.showLong(mContext, R.string.send_succeed);
                            // the countdown re-enables the button
                            return;
                        } else {
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a non-zero retCode, a parse error or a non-String reply, so the user
                // can try again.
                btnGetVerCode.setClickable(true);
            }

            @Override
            public void onFail(ServerError serverError) {
                btnGetVerCode.setClickable(true);
            }
        });
    }


    private void setResend() {
        // Shows the full 60s at once, then the runnable counts down each second; tapping stays
        // blocked until the countdown ends.
        String arg = String.format("%ds", times);
        btnGetVerCode.setText(getString(R.string.code_resend, arg));
        btnGetVerCode.setClickable(false);
        reSendRunnable = new Runnable() {
            @Override
            public void run() {
                // Decrements before checking, so the label shows 59 down to 1, and the 60th tick
                // restores the original label and makes the button clickable.
                times--;
                if (times <= 0) {
                    btnGetVerCode.setText(R.string.get_vercode);
                    btnGetVerCode.setClickable(true);
                    // Reset so a later send starts again from 60.
                    times = 60;
                } else {
                    String arg = String.format("%ds", times);
                    btnGetVerCode.setText(getString(R.string.code_resend, arg));
                    btnGetVerCode.setClickable(false);
                    // Reposts itself until times reaches 0.
                    btnGetVerCode.postDelayed(this, 1000);
                }
            }
        };
        btnGetVerCode.postDelayed(reSendRunnable, 1000);
    }
}
