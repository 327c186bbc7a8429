/*
 * Shows an about screen whose text view starts with the app name and, on long press, switches to
 * two longitude and latitude pairs read from static fields on App.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvofen.ifit.android.App;
import com.lanvofen.ifit.android.R;

public class AboutActivity extends BaseActivity{

    private TextView tvVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initTitleBar(R.string.about_txt);
        tvVersion = (TextView) findViewById(R.id.version_tv);
        // The coordinates are read once here in onCreate, so a long press shows their values from
        // when the screen was created.
        StringBuffer sb = new StringBuffer();
        tvVersion.setText(getString(R.string.app_name));
        sb.append("gd-lon:"+App.gdlong+";gd-lat"+App.gdlat + "\n");
        sb.append("google-lon:"+App.googlelong+";google-lat"+App.googlelat+ "\n");
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tvVersion.setText(sb.toString());
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }
}
