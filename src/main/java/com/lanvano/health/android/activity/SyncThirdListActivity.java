/*
 * Lists third-party sync targets; tapping the Strava entry opens SyncStravaActivity, where the
 * account is connected or disconnected.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.ifit.android.R;

/**
 * 同步到第三方应用
 */
public class SyncThirdListActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syc_third_list);
        initTitleBar(R.string.sync_to_third_app);
        findViewById(R.id.strava_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started without expecting a result.
                startActivity(new Intent(SyncThirdListActivity.this,SyncStravaActivity.class));
            }
        });
    }
}
