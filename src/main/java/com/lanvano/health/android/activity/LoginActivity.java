/*
 * Logs a user in by account and password and moves on to MainActivity. The fields are prefilled
 * from values stored through SPUtils, with the account decrypted by DesUtil, and the autoLogin
 * extra can start the login straight away. login checks the input, shows a progress dialog, posts
 * a 30-second timeout message and calls App.mHoinIOT.loginByUid. The outcome comes back as
 * broadcasts to mReceiver: success stores the credentials, failure shows the server message, and
 * the user-info-change action cancels the timeout and opens the main screen. The receiver is
 * registered in onCreate and unregistered in onDestroy, and leaving with the back key also kills
 * the process there.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DesUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CircleImageView;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    public static final String OPENID_WX = "openid_wx";
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private VideoView mVideoView;
    /**
     * Set from the autoLogin extra. The login runs automatically only when both stored values are
     * non-empty as well.
     */
    boolean isAuto;
    /**
     * Set only by the back key, and read in onDestroy to decide whether to kill the process.
     */
    private boolean isKillProcess;
    private CircleImageView ivUserHead;
    private ImageView btnClean;
    private String mAccount;
    private String mPwd;
    private CheckBox cbxShowPsw;

    /**
     * Gets only the four actions added in registerReceivers and branches on the action string.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HoinIOT.ACTION_ACCESS)){
                String sn = intent.getStringExtra("sn");
                DebugLogger.d(TAG, "sn:"+sn);
            }else if(action.equals(HoinIOT.ACTION_LOGIN_SUCC)){
                // The account is encrypted before it is saved under "account", the same key that
                // onCreate reads and decrypts. The password is saved under "pwd" as typed. Nothing
                // is saved unless both are non-empty. This branch leaves the progress dialog open;
                // the user-info-change action closes it.
                String account = DesUtil.encrypt(mAccount, DesUtil.DES_KEY);
                String password = mPwd;
                if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
                    SPUtils.setStringValue(mContext, "account", account);
                    SPUtils.setStringValue(mContext, "pwd", password);
                }
            }else if(action.equals(HoinIOT.ACTION_LOGIN_FAIL)){
                // Removing the pending timeout stops a later timeout toast from appearing after
                // the failure has already been reported.
                mHandler.removeMessages(LOGIN_TIMEOUT);
                DialogUtil.closeProgress();
                String message = intent.getStringExtra("message");
                ToastUtils.showLong(mContext, message);
            }else if(action.equals("ferace_action_user_info_change")){
                mHandler.removeMessages(LOGIN_TIMEOUT);
                DialogUtil.closeProgress();
                jumpMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarHeight();
        mVideoView = (VideoView) findViewById(R.id.videoview);
        etAccount = (EditText) findViewById(R.id.account_et);
        etPassword = (EditText) findViewById(R.id.password_et);
        btnLogin = (Button) findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(this);
        ivUserHead = (CircleImageView) findViewById(R.id.user_head_iv);
        btnClean = (ImageView) findViewById(R.id.btn_clean);
        btnClean.setOnClickListener(this);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s!=null && s.length()>0){
                    btnClean.setVisibility(View.VISIBLE);
                }else{
                    btnClean.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the avatar from the last login if one was stored, with the default avatar if
        // loading fails.
        String head = Settings.bracelet().getString("key_last_login_head", "");
        if(!TextUtils.isEmpty(head)){
            Glide.with(mContext).load(head).error(R.mipmap.default_avatar).into(ivUserHead);
        }
        findViewById(R.id.login_qq_iv).setOnClickListener(this);
        findViewById(R.id.login_wx_iv).setOnClickListener(this);
        findViewById(R.id.login_sina_iv).setOnClickListener(this);
        findViewById(R.id.regist_tv).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        cbxShowPsw = (CheckBox)findViewById(R.id.show_new_pwd);
        cbxShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked the password shows as plain text; when unchecked it is masked.
                etPassword.setTransformationMethod(isChecked?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
                etPassword.postInvalidate();
                //切换后，将EditText光标置于末尾
                CharSequence charSequence = etPassword.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        isAuto = getIntent().getBooleanExtra("autoLogin", false);
        // The stored password goes into the field only if it is non-empty. If decryption throws,
        // mAccount keeps the stored encrypted value and the account field stays empty.
        mAccount = SPUtils.getStringValue(mContext, "account");
        mPwd = SPUtils.getStringValue(mContext, "pwd");
        if(!TextUtils.isEmpty(mPwd))
            etPassword.setText(mPwd);
        try {
            mAccount = DesUtil.decrypt(mAccount, DesUtil.DES_KEY);
            etAccount.setText(mAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auto-login goes through onClick, so it is skipped when the network check there fails.
        if(isAuto && !TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPwd)){
            onClick(btnLogin);
        }
        registerReceivers();
    }

    /**
     * Stretches the video view over the whole parent and plays the bundled raw video. It loops by
     * restarting when playback completes and hides the view on a playback error or an exception
     * during setup.
     */
    private void initVideo(){
        mVideoView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        try {
            mVideoView.setLayoutParams(linearParams);
            String uri = "android.resource://" + this.getPackageName() + "/" + R.raw.lanvofen;
            mVideoView.setVideoURI(Uri.parse(uri));
            mVideoView.requestFocus();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoView.start();
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mVideoView.setVisibility(View.GONE);
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            mVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key both finishes the screen and marks the process to be killed in onDestroy.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            isKillProcess = true;
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The what code of the timeout message; login posts it and the receiver removes it.
     */
    private final int LOGIN_TIMEOUT = 0;

    @Override
    public void onClick(View v) {
        // The network check runs before every click, so clearing the field and opening the
        // register or forgotten-password screens are also refused while offline.
        if (!ContextUtil.isNetworkAvailable(getApplicationContext())){
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        switch (v.getId()){
            case R.id.login_btn:
                login();
                break;
            case R.id.regist_tv:
                Intent intent = new Intent(mContext, RegisterOrForgetActivity.class);
                // The register link passes 2 and the forgotten-password link passes 1; both use
                // request code 0, which onActivityResult handles.
                intent.putExtra("registOrForget", 2);
                startActivityForResult(intent, 0);
            break;
            case R.id.btn_clean:
                etAccount.setText("");
                break;
            case R.id.forget_tv:
                Intent forgetIntent = new Intent(mContext, RegisterOrForgetActivity.class);
                forgetIntent.putExtra("registOrForget", 1);
                startActivityForResult(forgetIntent, 0);
            break;
        }
    }

    private void login(){
        mAccount = etAccount.getText().toString();
        mPwd = etPassword.getText().toString();
        if(TextUtils.isEmpty(mAccount)){
            ToastUtils.showShort(mContext, R.string.empty_phone_number);
            return;
        }
        // Accounts shorter than 10 characters are refused; for example "123456789", with 9
        // characters, is rejected.
        if(mAccount.length()<10){
            ToastUtils.showShort(mContext, R.string.input_phone_correct);
            return;
        }
        if(TextUtils.isEmpty(mPwd)){
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        DialogUtil.showProgress(this, R.string.loging);
        // If neither a failure nor a user-info-change broadcast removes this message within 30,000
        // ms, mHandler closes the progress dialog and shows a timeout toast.
        mHandler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 30*1000);
        App.mHoinIOT.loginByUid(mAccount, mPwd);
        SPUtils.setBooleanValue(mContext, "_is_pwd_login", false);
    }

    private void registerReceivers(){
        IntentFilter filter =new IntentFilter();
        filter.addAction(HoinIOT.ACTION_ACCESS);
        filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        filter.addAction("ferace_action_user_info_change");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Handles only LOGIN_TIMEOUT; it does not cancel the login call that is still running.
     */
    private Handler mHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == LOGIN_TIMEOUT){
                DialogUtil.closeProgress();
                ToastUtils.showLong(LoginActivity.this, R.string.login_timeout);
            }
        }
    };

    private void jumpMain(){
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // A successful register or reset fills both fields with the returned account and
                // password but does not log in.
                case 0:
                    if(data!=null){
                        String account = data.getStringExtra("account");
                        String password = data.getStringExtra("password");
                        etAccount.setText(account);
                        etPassword.setText(password);
                    }
                    break;
                default:break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(mReceiver);
        if(isKillProcess){
            // Runs only after a back-key exit and ends the whole app process, not just this
            // activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
