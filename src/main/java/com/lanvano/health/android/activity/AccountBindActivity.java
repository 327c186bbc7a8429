/*
 * Shows which account the signed-in user is bound to: a formatted mobile number from the UserBean
 * singleton when one is stored, otherwise the email address, each with a matching label. Tapping
 * the bind row opens the phone-number verification screen.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvofen.ifit.android.R;

public class AccountBindActivity extends BaseActivity {

    TextView tvPhoneNumner,tvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        initTitleBar(R.string.account_binding);
        tvPhoneNumner= (TextView) findViewById(R.id.tv_phone_number);
        tvAccount= (TextView) findViewById(R.id.tv_phone_acount);
        // An empty or null mobile number means the account is shown as an email account; if the
        // email is empty too, the number text keeps whatever the layout gives it.
        if(TextUtils.isEmpty(UserBean.getInstance().mobileNo)){
            tvAccount.setText(R.string.email_account);
            if(!TextUtils.isEmpty(UserBean.getInstance().email))
                tvPhoneNumner.setText(ContextUtil.getEmail(UserBean.getInstance().email));
        }else{
            tvAccount.setText(R.string.iphone_acount);
            tvPhoneNumner.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
        }
        // The row opens verification whichever kind of account is shown above.
        findViewById(R.id.account_bind_layoutrl_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,VerifyPhoneNumberActivity.class));
            }
        });
    }
}
