/*
 * Tab fragment built on the activity_my layout with its back button hidden. updateInfo fills the
 * avatar, name and account views from the UserBean singleton. It runs on resume, when the tab is
 * shown again, and on any of three profile-change broadcasts. The receiver for those broadcasts is
 * registered in onCreateView and removed in onDestroyView, so it lives as long as the views it
 * updates. Each row click opens one activity from the host.
 */
package com.lanvano.health.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.activity.AccountActivity;
import com.lanvano.health.android.activity.CommonPrombleActivity;
import com.lanvano.health.android.activity.FeedBackActivity;
import com.lanvano.health.android.activity.SettingsActivity;
import com.lanvano.health.android.activity.SyncThirdListActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.view.CircleImageView;
import com.lanvofen.ifit.android.R;

/**
 * The "Me" tab: the tab form of MyActivity (avatar, name, account, and rows to the profile,
 * feedback, help, settings and third-party sync).
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach. It is used to register the receiver, for Glide and for
     * building intents.
     */
    private Activity mActivity;
    /**
     * Root view, null until onCreateView. updateInfo checks it before touching any child view.
     */
    private View mView;
    private TextView phone;
    private TextView nickName;
    private CircleImageView userHead;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions simply re-read the user; the intent's extras are ignored.
            updateInfo();
        }
    };

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        // An empty arguments bundle keeps getArguments non-null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context passed to onAttach is the host, and it is kept for later calls.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_my, container, false);
        ((TextView) mView.findViewById(R.id.title_tv)).setText(R.string.my);
        mView.findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
        userHead = (CircleImageView) mView.findViewById(R.id.device_head_iv);
        nickName = (TextView) mView.findViewById(R.id.tv_nick_name1);
        phone = (TextView) mView.findViewById(R.id.tv_phoneid);
        mView.findViewById(R.id.my_device_rl).setOnClickListener(this);
        mView.findViewById(R.id.feedback_rl).setOnClickListener(this);
        mView.findViewById(R.id.cjwt_rl).setOnClickListener(this);
        mView.findViewById(R.id.settings_rl).setOnClickListener(this);
        mView.findViewById(R.id.sync_third_rl).setOnClickListener(this);
        if (!ContextUtil.isShowHelp(mActivity.getApplicationContext())) {
            mView.findViewById(R.id.cjwt_rl).setVisibility(View.GONE);
        }
        // Registered with each new view, so it must be matched by the unregister in onDestroyView.
        IntentFilter filter = new IntentFilter(Constant.ACTION_USER_INFO_CHANGE);
        filter.addAction("action_avatar_change");
        filter.addAction("action_nickname_change");
        mActivity.registerReceiver(mReceiver, filter);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads on every resume, so the views follow UserBean even when no broadcast arrived.
        updateInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Switching tabs by show and hide does not call onResume, so this covers that path.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateInfo();
        }
    }

    private void updateInfo() {
        // Guards calls that come before onCreateView has built the views.
        if (mView == null) {
            return;
        }
        UserBean user = UserBean.getInstance();
        if (TextUtils.isEmpty(user.userName)) {
            nickName.setText(R.string.nick_name1);
        } else {
            nickName.setText(user.userName);
        }
        // Shows the first non-empty value of mobile number, email and user id. For example, with
        // no mobile number but an email, the email is shown.
        String account = !TextUtils.isEmpty(user.mobileNo) ? user.mobileNo
                : !TextUtils.isEmpty(user.email) ? user.email : user.userid;
        // Both an empty value and the id "0" show the visitor text.
        if (TextUtils.isEmpty(account) || "0".equals(account)) {
            phone.setText(R.string.visitor);
        } else {
            phone.setText(getString(R.string.account_value, account));
        }
        // Glide ties the load to the activity's lifecycle. A failed load, or a null photoUrl,
        // shows default_avatar.
        Glide.with(mActivity).load(user.photoUrl).error(R.mipmap.default_avatar).into(userHead);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen; any other id is ignored.
        switch (v.getId()) {
            case R.id.my_device_rl:
                startActivity(new Intent(mActivity, AccountActivity.class));
                break;
            case R.id.feedback_rl:
                startActivity(new Intent(mActivity, FeedBackActivity.class));
                break;
            case R.id.cjwt_rl:
                startActivity(new Intent(mActivity, CommonPrombleActivity.class));
                break;
            case R.id.settings_rl:
                startActivity(new Intent(mActivity, SettingsActivity.class));
                break;
            case R.id.sync_third_rl:
                startActivity(new Intent(mActivity, SyncThirdListActivity.class));
                break;
        }
    }
}
