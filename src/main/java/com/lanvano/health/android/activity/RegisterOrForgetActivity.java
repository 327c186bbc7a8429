/*
 * Runs one account screen in three modes chosen by the KEY extra: register (the default),
 * forgotten password, and binding. The user enters a phone number or email, requests a
 * verification code, which starts a 60-second resend countdown, then submits the code with a
 * password. compareVerifyCode checks the code with the server first, and only on retCode "0" does
 * toSetPassword check the password and either register the account or update the password. isEmail
 * is set by the account field's watcher and decides how getVerCode and registerAccount send the
 * account. In bind mode, leaving through back logs the user out, while the skip button only closes
 * the screen.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.ValidationUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 忘记密码
     */
    public static final int FLAG_FORGET_PWD = 1;
    /**
     * 注册账号
     */
    public static final int FLAG_REGISTER_PWD = 2;

    /**
     * Bind mode uses the same server calls as password reset: request type "1" and updatePassWord.
     * It differs only in the title bar, the skip button and the logout on back.
     */
    public static final int FLAG_BIND_PWD = 3;


    public static final String WECHAT = "WECHAT";
    public static final String KEY = "registOrForget";
    private static final String TAG = "RegisterOrForgetActivity";
    private int mCurFlag;// 当前点击条目
    private EditText etPhoneNum, etVerCode, etPwd;
    private ImageView btn_clean;
    private TextView tvGetVerCode;
    private TextView menu_btn;
    private Button btnConfirm;
    private boolean isEmail = false;
    /**
     * Seconds left before a code can be requested again; set back to 60 when the countdown ends.
     */
    private int times = 60;
    private Runnable reSendRunnable;

    private static final int IS_BINDOAUTH = 1;
    private static final int IS_REGISTER = 1;
    private int isRegister = -1;
    private int isBindOauth = -1;
    private String phoneNumber = null;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_forget);

        // With no KEY extra the screen opens in register mode.
        mCurFlag = getIntent().getIntExtra(KEY, FLAG_REGISTER_PWD);
        btnConfirm = (Button) findViewById(R.id.submit_btn);
        menu_btn = (TextView) findViewById(R.id.menu_btn);
        etVerCode = (EditText) findViewById(R.id.et_vercode);
        tvGetVerCode = (TextView) findViewById(R.id.tv_vercode);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvGetVerCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        if (mCurFlag == FLAG_FORGET_PWD) {
            initTitleBar(R.string.forget);
            btnConfirm.setText(R.string.finish);
        } else if (mCurFlag == FLAG_REGISTER_PWD) {
            initTitleBar(R.string.register);
            btnConfirm.setText(R.string.register);
        } else if (mCurFlag == FLAG_BIND_PWD) {
            // In bind mode the title bar's back action shows a toast and logs out instead of just
            // closing.
            initTitleBar(R.string.bindings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
                    logout();
                }
            });
            btnConfirm.setText(R.string.bindings);
            menu_btn.setText(R.string.skip);
            menu_btn.setVisibility(View.VISIBLE);
            menu_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        etPhoneNum = (EditText) findViewById(R.id.et_phonenumber);
        // isEmail and the confirm button are updated only while the text is non-empty. Clearing
        // the field leaves isEmail as it was for the last non-empty text and never disables the
        // button.
        etPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    isEmail = ValidationUtils.isEmail(s.toString());
                    btnConfirm.setEnabled(true);
                }
                if (s != null && s.length() > 0) {
                    btn_clean.setVisibility(View.VISIBLE);
                } else {
                    btn_clean.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        btn_clean = (ImageView) findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhoneNum.setText("");
            }
        });

        CheckBox cbxShowPsw = (CheckBox) findViewById(R.id.show_new_pwd);
        cbxShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TransformationMethod selectMethod = isChecked ?
                        HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance();//如果选中，显示密码

                etPwd.setTransformationMethod(selectMethod);
                etPwd.postInvalidate();

                // After the transformation changes, the caret is moved after the last character so
                // typing continues at the end of the password.
                CharSequence text = etPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                String verCode = etVerCode.getText().toString();
                compareVerifyCode(verCode);
                break;
            case R.id.show_new_pwd:
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case R.id.tv_vercode:
                phoneNumber = etPhoneNum.getText().toString();
                // The field accepts either an email address or a mobile number; anything else only
                // shows a toast.
                if (ValidationUtils.isEmail(phoneNumber) || ValidationUtils.isMobileNO(phoneNumber)) {
                    getVerCode(phoneNumber);
                } else {
                    ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
                }
                break;
        }
    }

    /**
     * An empty code is rejected locally before any request. The request type is "2" for
     * registering and "1" for every other mode. The response must parse as JSON with retCode "0".
     * Because "message" is read with getString, a response without it throws inside the try block
     * and stops the flow even when retCode is "0".
     */
    private void compareVerifyCode(final String verCode) {
        if (TextUtils.isEmpty(verCode)) {
            ToastUtils.showShort(mContext, R.string.empty_vercode);
            return;
        }
        final String account = etPhoneNum.getText().toString();
        NetWorkManager.getInstance().compareVerifyCode(account, (mCurFlag == FLAG_REGISTER_PWD) ? "2" : "1", verCode, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) result);
                        String retCode = jo.optString("retCode");
                        String message = jo.getString("message");
                        if ("0".equals(retCode)) {
                            toSetPassword(account, verCode);
                        } else {
                            ToastUtils.showShort(getApplicationContext(), R.string.verifycode_error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Server errors are ignored here, so the user sees no message; the same holds for the
            // other requests in this class.
            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    private void getVerCode(final String phoneNum) {
        // Passes the isEmail value from the field watcher so the server can tell email from phone.
        // The type mapping is the same as in compareVerifyCode.
        NetWorkManager.getInstance().getVerifyingCode(isEmail, phoneNum, mCurFlag == FLAG_REGISTER_PWD ? "2" : "1", new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) result);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            setResend();
                            ToastUtils.showSuccShort(mContext, R.string.send_succeed);
                        } else {
                            // The server's own message is shown when retCode is not "0".
                            ToastUtils.showLong(mContext, message);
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
     * Shows "60s" at once and disables the label, then the runnable reposts itself every 1000 ms.
     * Each run lowers times by one: 59 after the first second, and so on. On the sixtieth run
     * times reaches 0, so the label is reset, made clickable again and times goes back to 60.
     */
    private void setResend() {
        tvGetVerCode.setText(getString(R.string.code_resend, String.format("%ds", times)));
        tvGetVerCode.setClickable(false);
        reSendRunnable = new Runnable() {

            @Override
            public void run() {
                times--;
                if (times <= 0) {
                    tvGetVerCode.setText(R.string.get_vercode);
                    tvGetVerCode.setClickable(true);
                    times = 60;
                } else {
                    tvGetVerCode.setText(getString(R.string.code_resend, String.format("%ds", times)));
                    tvGetVerCode.setClickable(false);
                    tvGetVerCode.postDelayed(this, 1000);
                }
            }
        };
        tvGetVerCode.postDelayed(reSendRunnable, 1000);

    }

    /**
     * Runs only after the server has accepted the code. The password must be non-empty and at
     * least 6 characters, so "12345" is rejected and "123456" passes. Register mode creates an
     * account; both other modes update the password.
     */
    private void toSetPassword(String mAccount, String verCode) {
        String password = etPwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showShort(mContext, R.string.pwd_length_err);
            return;
        }
        if (mCurFlag == FLAG_REGISTER_PWD) {
            registerAccount(mAccount, verCode, password);
        } else {
            updatePassWord(mAccount, verCode, password);
        }
    }

    /**
     * The account typed by the user is sent as userId, with type "1" and the code that was already
     * checked. On retCode "0" the screen closes; otherwise the server message is shown.
     */
    private void updatePassWord(final String mAccount, String verCode, final String password) {

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", mAccount);
        param.put("newPassword", password);
        param.put("appPackName", getPackageName());
        param.put("verifyCode", verCode);
        param.put("type", "1");
        NetWorkManager.getInstance().updatePassword(param, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) result);
                        String retCode = jo.optString("retCode");
                        String message = jo.optString("message");
                        if ("0".equals(retCode)) {
                            ToastUtils.showSuccShort(mContext, R.string.update_pwd_succ);
                            finish();
                        } else {
                            ToastUtils.showLong(mContext, message);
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

    private void registerAccount(final String mAccount, String verCode, final String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The account goes under "email" or "phone" according to the last isEmail value from the
        // watcher.
        if (isEmail) {
            params.put("email", mAccount);
        } else {
            params.put("phone", mAccount);
        }
        params.put("verifyCode", verCode);
        params.put("company", "feracehealth");
        params.put("password", password);
        params.put("appPackName", getPackageName());
        NetWorkManager.getInstance().regUser(params, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) result);
                        String retCode = jo.optString("retCode");
                        if ("0".equals(retCode)) {
                            ToastUtils.showSuccShort(mContext, R.string.register_succ);

                            // On success the caller gets back the account and the plain password
                            // in the result intent. A non-"0" retCode shows nothing.
                            Intent data = new Intent();
                            data.putExtra("account", mAccount);
                            data.putExtra("password", password);
                            setResult(RESULT_OK, data);
                            finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from an activity started from here is passed unchanged to this activity's
        // caller, and this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. Bind mode then adds the same toast and logout as
        // the title bar's back action.
        super.onBackPressed();
        if (mCurFlag == FLAG_BIND_PWD) {
            ToastUtils.show(mContext, R.string.bindings_not_fulfil, 3);
            logout();
        }
    }
}
