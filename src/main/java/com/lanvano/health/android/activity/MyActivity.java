/*
 * Shows the signed-in user's name, account text and avatar, all read from the UserBean singleton,
 * along with rows that open other screens. setupView runs both in onCreate and onResume, so the
 * profile is read again when the user comes back from a screen opened here.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.CircleImageView;
import com.lanvofen.ifit.android.R;

public class MyActivity extends BaseActivity implements View.OnClickListener {

  private TextView phone;

  private TextView nickName;

  private CircleImageView userHead;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my);
    // This sizes the status-bar spacer in this layout; the override below does the work.
    setStatusBarHeight();
    ((TextView)findViewById(R.id.title_tv)).setText(R.string.my);
    findViewById(R.id.back_btn).setOnClickListener(this);
    initView();
    setupView();
  }

  @Override protected void setStatusBarHeight() {
    View statusBar = findViewById(R.id.status_bar_height_v);
    ViewGroup.LayoutParams params = statusBar.getLayoutParams();
    // The spacer view's height is set to the device's status bar height.
    params.height = getStatusBarHeight(this);
    statusBar.setLayoutParams(params);
  }

  private void initView() {
    userHead = (CircleImageView)findViewById(R.id.device_head_iv);
    nickName = (TextView)findViewById(R.id.tv_nick_name1);
    phone = (TextView)findViewById(R.id.tv_phoneid);
    findViewById(R.id.my_device_rl).setOnClickListener(this);
    findViewById(R.id.feedback_rl).setOnClickListener(this);
    findViewById(R.id.cjwt_rl).setOnClickListener(this);
    findViewById(R.id.settings_rl).setOnClickListener(this);
    findViewById(R.id.sync_third_rl).setOnClickListener(this);
    // The help row gets its click listener whatever happens, and this check only hides it.
    View cjwt_rl = findViewById(R.id.cjwt_rl);
    if (!ContextUtil.isShowHelp(this.getApplicationContext())) {
      cjwt_rl.setVisibility(View.GONE);
    }
  }

  private void setupView() {
    updateInfo();
  }

  private void updateInfo() {
    // An empty user name falls back to the nick_name1 string resource.
    if (TextUtils.isEmpty(UserBean.getInstance().userName)) {
      nickName.setText(R.string.nick_name1);
    } else {
      nickName.setText(UserBean.getInstance().userName);
    }
    // The account is the mobile number, then the email, then the user id, whichever comes first
    // and is non-empty. For example, with an empty mobile number and email "a@b", account becomes
    // "a@b".
    String account = null;
    if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
      if (TextUtils.isEmpty(UserBean.getInstance().email)) {
        account = UserBean.getInstance().userid;
      }else{
        account= UserBean.getInstance().email;
      }
     
    }else{
      account=UserBean.getInstance().mobileNo;
    }
    // An empty account, or one equal to "0", shows the visitor string instead of the formatted
    // account.
    if(TextUtils.isEmpty(account)||"0".equals(account)){
        phone.setText(R.string.visitor);
    }else{
        phone.setText(getString(R.string.account_value,account));
    }
    // Glide loads photoUrl into the round avatar view and falls back to default_avatar if the load
    // fails.
    Glide.with(mContext)
        .load(UserBean.getInstance().photoUrl)
        .error(R.mipmap.default_avatar)
        .into(userHead);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.my_device_rl:
        startActivity(new Intent(this, AccountActivity.class));
        break;
      case R.id.feedback_rl:
        startActivity(new Intent(this, FeedBackActivity.class));
        break;
      case R.id.cjwt_rl:
        Intent intent = new Intent(mContext, CommonPrombleActivity.class);
        startActivity(intent);
        break;
      case R.id.settings_rl:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.sync_third_rl:
        startActivity(new Intent(this, SyncThirdListActivity.class));
        break;
    }
  }

  /**
   * This call repeats the profile read, so changes made on the account or settings screens show up
   * when the user returns.
   */
  @Override protected void onResume() {
    super.onResume();
    setupView();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
