/*
 * onCreate registers one receiver, and onDestroy unregisters it. On the finish-all broadcast the
 * receiver finishes the screen; on the offline broadcast, the top screen alone shows a notice and
 * logs out. The title-bar helpers look up shared view ids and skip any view a layout lacks. logout
 * clears the saved login and the user, opens the login screen, then closes screens through both
 * ActivityCollector and the finish-all broadcast.
 */
package com.lanvano.health.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;

/**
 * Base of every screen: the title bar, the status bar spacer, logout, and the two broadcasts
 * that close screens (finish all, and the server signing the user out).
 */
public class BaseActivity extends FragmentActivity {

    /**
     * getClass gives the runtime subclass, so each screen logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Set in onCreate; it is null before that.
     */
    protected Context mContext;

    private final BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is the receiver of equals, so an intent with no action falls through
            // both branches.
            if (Constant.ACTION_FINISH_ALL_ACTIVITY.equals(intent.getAction())) {
                finish();
            } else if (Constant.ACTION_OFFLINE.equals(intent.getAction())
                    && ActivityCollectorUtils.getActivityList().peekLast() == BaseActivity.this) {
                // Only the top screen answers, so the login screen opens once.
                String content = intent.getStringExtra("content");
                // A missing or empty content extra falls back to the standard offline text.
                ToastUtils.showLong(getApplicationContext(), TextUtils.isEmpty(content) ? getString(R.string.offline_notice) : content);
                logout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // One receiver serves both actions.
        IntentFilter filter = new IntentFilter(Constant.ACTION_FINISH_ALL_ACTIVITY);
        filter.addAction(Constant.ACTION_OFFLINE);
        // From API 33 on, a receiver must declare its export state. RECEIVER_NOT_EXPORTED limits
        // it to broadcasts from this app, which is where both actions are sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBaseReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. A receiver left registered would keep this
        // finished activity alive.
        unregisterReceiver(mBaseReceiver);
    }

    public void initTitleBar(int titleRes) {
        initTitleBar(getString(titleRes));
    }

    public void initTitleBar(String title) {
        // The default back action just closes this screen.
        initTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initTitleBar(int titleRes, View.OnClickListener backListener) {
        initTitleBar(getString(titleRes), backListener);
    }

    /**
     * Views are looked up by shared ids, and a missing one is skipped. Called before
     * setContentView, it finds neither view and does nothing.
     */
    public void initTitleBar(String title, View.OnClickListener backListener) {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View back = findViewById(R.id.back_btn);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    /**
     * INVISIBLE keeps the back button's space in the layout, unlike GONE.
     */
    public void hideOrShowBackbtn(boolean hide) {
        View back = findViewById(R.id.back_btn);
        if (back != null) {
            back.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Sizes the spacer view (if the layout has one) to the status bar height.
     */
    protected void setStatusBarHeight() {
        View statusBar = findViewById(R.id.status_bar_height_v);
        if (statusBar != null) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = getStatusBarHeight(this);
            statusBar.setLayoutParams(params);
        }
    }

    public int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension by name. The result is 0 if that
        // resource is missing.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Signs out as AppUpdater and SettingsActivity do: no auto-login, the user cleared, the IoT
     * session closed, the login screen opened and every other screen closed.
     */
    protected void logout() {
        SPUtils.setBooleanValue(App.getAPP(), "auto_login", false);
        UserBean.getInstance().destory();
        // The IoT client may not exist, so it is checked for null before logging out.
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        // Starting from the application context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(App.getAPP(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityCollector.finishAll();
        // Every BaseActivity still registered, this one included, gets this broadcast and
        // finishes.
        sendBroadcast(new Intent(Constant.ACTION_FINISH_ALL_ACTIVITY));
    }
}
