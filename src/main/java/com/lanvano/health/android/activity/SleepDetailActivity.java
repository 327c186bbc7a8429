/*
 * Shows the sleep summary for the date passed in the "date" intent extra, using the same progress
 * bar, totals and late or short sleep warnings as the summary on SleepActivity. onCreate binds the
 * views, wires the segment listener and then calls initTodaySleepData, which queries the records
 * for that date and fills the screen from the first match. If no record matches, the views keep
 * their layout defaults.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.ifit.android.R;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepDetailActivity extends BaseActivity {
    private TextView tvDate;
    private TextView tvSleepTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private SleepProgressBar sleepProgress;
    private TextView tvTotalHour;
    private TextView tvTotalMin;
    private TextView tvDeepHour;
    private TextView tvDeepMin;
    private TextView tvLightHour;
    private TextView tvLightMin;
    private TextView tvWakeHour;
    private TextView tvWakeMin;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_detail);
        initTitleBar(R.string.sleep);
        // SleepActivity supplies this value from a list row; it is used both as the database query
        // key and for the heading comparison.
        date = getIntent().getStringExtra("date");
        tvSleepTime = (TextView) findViewById(R.id.sleep_time_tv);
        sleepProgress = (SleepProgressBar) findViewById(R.id.sleep_progress);
        tvTotalHour = (TextView) findViewById(R.id.total_hour_tv);
        tvTotalMin = (TextView) findViewById(R.id.total_minute_tv);
        tvDeepHour = (TextView) findViewById(R.id.deep_hour_tv);
        tvDeepMin = (TextView) findViewById(R.id.deep_minute_tv);
        tvLightHour = (TextView) findViewById(R.id.light_hour_tv);
        tvLightMin = (TextView) findViewById(R.id.light_minute_tv);
        tvWakeHour = (TextView) findViewById(R.id.wake_hour_tv);
        tvWakeMin = (TextView) findViewById(R.id.wake_minute_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStartTime = (TextView) findViewById(R.id.start_time_tv);
        tvEndTime = (TextView) findViewById(R.id.end_time_tv);
        // Selected segments arrive as minutes since midnight, so 1410 and 450 display as
        // "23:30~07:30"; deselecting clears the text.
        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int startTime, int endTime) {
                tvSleepTime.setText(String.format("%02d:%02d~%02d:%02d", startTime / 60, startTime % 60, endTime / 60, endTime % 60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });
        initTodaySleepData();
    }

    private void initTodaySleepData() {
        // Only the first record whose date string matches exactly is shown. With no match, nothing
        // below runs and the screen stays as the layout defines it.
        List<SleepRowItem> list = DataSupport.where("date=?", date).find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            SleepRowItem temp = list.get(0);
            sleepProgress.setProgress(temp);
            // When the passed date equals the current one from DateUtils, the heading shows the
            // "last night" text instead of the date.
            if (date.equals(DateUtils.getSystemDataATime())) {
                tvDate.setText(R.string.last_night_sleep);
            } else {
                tvDate.setText(date);
            }
            int deep = temp.getDeepSleep();
            int light = temp.getLightSleep();
            int wake = temp.getWakeSleep();
            // As on the list screen, wake time is left out of the total; deep 150 plus light 280
            // gives 430.
            int total = deep + light;
            // String.valueOf adds no zero padding, so 430 minutes shows as "7" and "10", and 65
            // minutes as "1" and "5".
            tvTotalHour.setText(String.valueOf(total / 60));
            tvTotalMin.setText(String.valueOf(total % 60));
            tvDeepHour.setText(String.valueOf(deep / 60));
            tvDeepMin.setText(String.valueOf(deep % 60));
            tvLightHour.setText(String.valueOf(light / 60));
            tvLightMin.setText(String.valueOf(light % 60));
            tvWakeHour.setText(String.valueOf(wake / 60));
            tvWakeMin.setText(String.valueOf(wake % 60));
            // Times and warnings need detail data; without it, the start and end fields are
            // blanked.
            if (!TextUtils.isEmpty(temp.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", temp.getStartTime() / 60, temp.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", temp.getEndTime() / 60, temp.getEndTime() % 60));

                int startTime = temp.getStartTime();
                // A start over 1320 (after 22:00) or under 540 (before 09:00) shows the late sleep
                // warning, and a total under 420 minutes shows the short sleep warning; both only
                // ever turn views visible.
                if (startTime > 22 * 60 || startTime < 9 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                if (total < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        }
    }
}
