/*
 * Shows the user's sleep history: a summary of the record for the current date on top, and below
 * it a list that groups every stored record by week. In onCreate, initData fills mList once from
 * the database before the adapter is attached, and SportsAdapter then reads that list by position.
 * initTodaySleepData fills the summary panel and warning views. Tapping a date row opens
 * SleepDetailActivity with that row's date. The chart icon opens SleepRankingActivity.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.SleepProgressBar;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    private ImageView ivMenu;
    /**
     * Flat list of header and date rows in display order, built once by initData and read by
     * SportsAdapter by position; nothing here rebuilds it later.
     */
    private List<SleepListItem> mList = new ArrayList<>();
    private TextView tvDate;
    private TextView tvSleepTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvEmpty;
    private SleepProgressBar sleepProgress;
    private View llTotalTime;
    private TextView tvTotalHour;
    private TextView tvTotalMinute;
    private TextView tvDeepHour;
    private TextView tvDeepMinute;
    private TextView tvLightHour;
    private TextView tvLightMinute;
    private TextView tvWakeHour;
    private TextView tvWakeMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        initTitleBar(R.string.sleep);
        ivMenu = (ImageView) findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);
        mListview = (ListView) findViewById(R.id.mListview);
        tvSleepTime = (TextView) findViewById(R.id.sleep_time_tv);
        sleepProgress = (SleepProgressBar) findViewById(R.id.sleep_progress);
        llTotalTime = findViewById(R.id.total_time_ll);
        tvTotalHour = (TextView) findViewById(R.id.total_hour_tv);
        tvTotalMinute = (TextView) findViewById(R.id.total_minute_tv);
        tvDeepHour = (TextView) findViewById(R.id.deep_hour_tv);
        tvDeepMinute = (TextView) findViewById(R.id.deep_minute_tv);
        tvLightHour = (TextView) findViewById(R.id.light_hour_tv);
        tvLightMinute = (TextView) findViewById(R.id.light_minute_tv);
        tvWakeHour = (TextView) findViewById(R.id.wake_hour_tv);
        tvWakeMinute = (TextView) findViewById(R.id.wake_minute_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStartTime = (TextView) findViewById(R.id.start_time_tv);
        tvEndTime = (TextView) findViewById(R.id.end_time_tv);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        // The progress bar reports a selected segment as minutes since midnight; for example 1410
        // and 450 are shown as "23:30~07:30". Deselecting clears the text.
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
        // mList must be filled before the adapter is attached, so that the first layout pass
        // already has the rows.
        initData();
        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, so the cast holds. Header rows
                // are ignored, and date rows pass their date string, which SleepDetailActivity
                // uses as its query key.
                SleepListItem item = (SleepListItem) parent.getItemAtPosition(position);
                if (!item.isHead) {
                    startActivity(new Intent(SleepActivity.this, SleepDetailActivity.class).
                            putExtra("date", item.date));
                }
            }
        });
        initTodaySleepData();
        // findLast returns null on an empty table, so the chart icon is made visible only when at
        // least one record exists; otherwise the layout's own visibility applies.
        SleepRowItem last = DataSupport.findLast(SleepRowItem.class);
        if (last != null) {
            ivMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the records whose date equals DateUtils.getSystemDataATime() and fills the summary
     * panel from the first match only.
     */
    private void initTodaySleepData() {
        String lastDate = DateUtils.getSystemDataATime();
        List<SleepRowItem> list = DataSupport.where("date=?", lastDate).find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            llTotalTime.setVisibility(View.VISIBLE);
            SleepRowItem temp = list.get(0);
            sleepProgress.setProgress(temp);
            // The date is read a second time here; when it still matches, the heading shows the
            // "last night" text rather than the raw date.
            if (lastDate.equals(DateUtils.getSystemDataATime())) {
                tvDate.setText(R.string.last_night_sleep);
            } else {
                tvDate.setText(lastDate);
            }
            int deep = temp.getDeepSleep();
            int light = temp.getLightSleep();
            int wake = temp.getWakeSleep();
            // The total counts deep and light sleep only, not wake time. For example, deep 150 and
            // light 280 give 430, shown as "07" and "10".
            int total = deep + light;
            tvTotalHour.setText(String.format("%02d",total / 60));
            tvTotalMinute.setText(String.format("%02d",total % 60));
            tvDeepHour.setText(String.format("%02d", deep / 60));
            tvDeepMinute.setText(String.format("%02d", deep % 60));
            tvLightHour.setText(String.format("%02d", light / 60));
            tvLightMinute.setText(String.format("%02d", light % 60));
            tvWakeHour.setText(String.format("%02d", wake / 60));
            tvWakeMinute.setText(String.format("%02d", wake % 60));
            // Start and end times and both warnings are only filled in when the record has detail
            // data; otherwise the time fields are blanked.
            if (!TextUtils.isEmpty(temp.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", temp.getStartTime() / 60, temp.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", temp.getEndTime() / 60, temp.getEndTime() % 60));
                int startTime = list.get(0).getStartTime();
                // Start time is in minutes since midnight, so this flags a start after 22:00 (over
                // 1320) or before 09:00 (under 540); 23:30 (1410) is flagged and 21:00 (1260) is
                // not.
                if (startTime > 22 * 60 || startTime < 9 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                // Under 420 minutes (7 hours) counts as short sleep. Both warnings share the
                // quality view, and this code only ever makes them visible, never hides them.
                if (total < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        } else {
            // With no record for the date, the empty text replaces the totals block.
            tvEmpty.setVisibility(View.VISIBLE);
            llTotalTime.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list as week header rows, each followed by one row per date.
     */
    private void initData() {
        // Rows come newest first, and grouping depends on that order, because a header only
        // compares each row with the current header's week and year.
        List<SleepRowItem> list = DataSupport.order("date desc").find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            SleepListItem headItem = null;
            SleepListItem dateItem = null;
            for (SleepRowItem item : list) {
                // A new header starts whenever the week or the year changes; the year check keeps
                // equal week numbers from different years apart. Its start fields come from the
                // newest row, and the end fields are set to the same day so that a one-day week
                // shows an equal range.
                if (headItem == null || headItem.week != item.getWeekOfYear() || headItem.year != item.getYear()) {
                    headItem = new SleepListItem();
                    headItem.date = item.getDate();
                    headItem.week = item.getWeekOfYear();
                    headItem.year = item.getYear();
                    headItem.month = item.getMonth();
                    headItem.day = item.getDay();
                    headItem.emonth = item.getMonth();
                    headItem.eday = item.getDay();
                    // A fresh header's minutes start at 0, so this adds the first row's duration;
                    // the header total then sums every row in the week.
                    headItem.minutes += item.getSleepDuration();
                    headItem.isHead = true;
                    mList.add(headItem);
                } else {
                    headItem.minutes += item.getSleepDuration();
                    // The end fields track the oldest row seen so far in the week.
                    headItem.endDate = item.getDate();
                    headItem.eyear = item.getYear();
                    headItem.emonth = item.getMonth();
                    headItem.eday = item.getDay();
                }
                // A date row is added only when the date differs from the previous row's. With
                // duplicate dates, the date row keeps the first row's duration, while the header
                // still adds every row.
                if (dateItem == null || !item.getDate().equals(dateItem.date)) {
                    dateItem = new SleepListItem();
                    dateItem.date = item.getDate();
                    dateItem.minutes = item.getSleepDuration();
                    dateItem.week = item.getWeekOfYear();
                    dateItem.year = item.getYear();
                    dateItem.month = item.getMonth();
                    mList.add(dateItem);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_iv) {
            startActivity(new Intent(this, SleepRankingActivity.class));
        }
    }

    /**
     * Renders mList, inflating the header layout for week rows and the content layout for date
     * rows.
     */
    class SportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SleepListItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is always 0; the click handler relies on position, not on the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            SleepListItem item = getItem(position);
            if (item.isHead) {
                // A new view is inflated on every call, and convertView is not reused.
                view = getLayoutInflater().inflate(R.layout.item_sleep_head, null);
                TextView week_tv = (TextView) view.findViewById(R.id.week_tv);
                week_tv.setText(getWeekString(item));
                TextView step_tv = (TextView) view.findViewById(R.id.step_tv);
                // The hhmm string gets zero-padded hours and minutes, so 430 minutes becomes "07"
                // and "10".
                step_tv.setText(getResources().getString(R.string.hhmm, String.format("%02d", item.minutes / 60), String.format("%02d", item.minutes % 60)));
            } else {
                view = getLayoutInflater().inflate(R.layout.item_sleep_content, null);
                TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
                date_tv.setText(item.date);
                TextView step_tv = (TextView) view.findViewById(R.id.step_tv);
                step_tv.setText(getResources().getString(R.string.hhmm, String.format("%02d", item.minutes / 60), String.format("%02d", item.minutes % 60)));
            }
            return view;
        }
    }

    /**
     * Labels a header as the current week, last week, or a date range. The Calendar add handles
     * the year rollover, so during week 1 the previous week is compared with the last week of the
     * prior year.
     */
    private String getWeekString(SleepListItem item) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.YEAR) == item.year && calendar.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.current_week);
        }
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        if (calendar.get(Calendar.YEAR) == item.year && calendar.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.last_week);
        }
        // month/day come from the newest row and emonth/eday from the oldest, so the range reads
        // from the newest day to the oldest.
        return getResources().getString(R.string.mmdd_to_mmdd, String.format("%02d", item.month), String.format("%02d", item.day), String.format("%02d", item.emonth), String.format("%02d", item.eday));
    }

    /**
     * One row type serves both list kinds, with isHead choosing the layout. For headers, minutes
     * is the week's sum and the e-prefixed fields hold the oldest row; for date rows, minutes is
     * that date's duration.
     */
    public static class SleepListItem {
        public boolean isHead;
        public int week;
        public int year;
        public int month;
        public int day;
        public int emonth;
        public int eday;
        public int minutes;
        public int eyear;
        public String date;
        public String endDate;
    }
}
