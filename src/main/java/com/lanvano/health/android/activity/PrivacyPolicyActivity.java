/*
 * Agreeing stores the flag in Settings.bracelet() and returns RESULT_OK to the caller. Declining,
 * or pressing back, calls ActivityCollector.finishAll instead of returning a result.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvofen.ifit.android.R;

/**
 * The privacy policy shown on first start (MainActivity, request 110). Agreeing stores
 * key_privacy_policy so it is not shown again; declining closes the app.
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setStatusBarHeight();
        initTitleBar(R.string.privacy_policy);
        // Back is hidden and onBackPressed is overridden, so there is no plain way back to the
        // previous screen.
        hideOrShowBackbtn(true);
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.disagree_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree_btn) {
            Settings.bracelet().putBoolean("key_privacy_policy", true);
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other clicked view counts as declining; only the two buttons have this listener.
            ActivityCollector.finishAll();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining, instead of returning to the caller without a result.
        ActivityCollector.finishAll();
    }
}
