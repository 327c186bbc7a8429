/*
 * Lets a logged-in user change the password. The screen has old and new password fields with
 * show/hide toggles, and a submit button whose enabled state follows typing. Submit sends both
 * passwords to the server. A reply with retCode 0 shows success and opens the login screen; any
 * other retCode shows the server's message.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private Button sumbitBtn;
    private EditText oldEt, newEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initTitleBar(R.string.update_pwd);
        initView();
    }

    private void initView() {
        oldEt = findViewById(R.id.et_ysmm);
        newEt = findViewById(R.id.et_xmm);
        sumbitBtn = findViewById(R.id.submit_btn);
        sumbitBtn.setOnClickListener(this);

        // Each watcher sets the button from its own field only, so the last edited field decides.
        // The old field needs at least 6 characters and the new field at least 1, e.g. cutting the
        // old field to 3 characters disables the button even when the new one is filled.
        oldEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null) {
                    if (charSequence.length() >= 6) {
                        sumbitBtn.setEnabled(true);
                    } else {
                        sumbitBtn.setEnabled(false);
                    }
                } else {
                    sumbitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Any non-empty new password enables the button; the 6-character minimum for it is
        // enforced in onClick.
        newEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null) {
                    if (charSequence.length() > 0) {
                        sumbitBtn.setEnabled(true);
                    } else {
                        sumbitBtn.setEnabled(false);
                    }
                } else {
                    sumbitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        final CheckBox cbxShowPsw = (CheckBox) findViewById(R.id.show_new_pwd);
        cbxShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it.
                newEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                newEt.postInvalidate();
                // Puts the cursor back at the end of the text after the switch, so typing
                // continues at the end.
                CharSequence text = newEt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });


        final CheckBox cbxShowPswOld = (CheckBox) findViewById(R.id.show_old_pwd);
        cbxShowPswOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oldEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                // Same show/hide handling as the new-password toggle, applied to the old field.
                oldEt.postInvalidate();
                CharSequence text = oldEt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The length check is repeated here because the button can be enabled while the new
        // password is shorter than 6, e.g. through a 6-character old password.
        if (view.getId() == R.id.submit_btn) {
            String newPwd = newEt.getText().toString();
            if (newPwd == null || newPwd.length() < 6) {
                ToastUtils.showLong(mContext, R.string.new_pwd_min_six);
                return;
            }

            // Sends the user id, both passwords as typed, the package name and type "2".
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", UserBean.getInstance().userid);
            map.put("oldPassword", oldEt.getText().toString());
            map.put("newPassword", newEt.getText().toString());
            map.put("appPackName",getPackageName());
            map.put("type","2");
            NetWorkManager.getInstance().updatePassword(map, new RequestCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof String) {
                        try {
                            JSONObject jo = new JSONObject((String) object);
                            // optString gives "" for a missing retCode, which takes the error
                            // branch; the toast then shows the message, also "" if absent.
                            String retCode = jo.optString("retCode");
                            if ("0".equals(retCode)) {
                                ToastUtils.showSuccShort(mContext, R.string.update_pwd_succ);
                                // Opens the login screen without finishing this one.
                                startActivity(new Intent(UpdatePwdActivity.this, LoginActivity.class));
                            } else {
                                ToastUtils.showLong(mContext, jo.optString("message"));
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
}
