/*
 * Shows one day's blood pressure readings from the local LitePal store in three ways: a list, a
 * per-hour range chart, and the day's highest and lowest values. It also lets the user start a
 * measurement on a connected bracelet. Every refresh goes through quertHeartRate, which reloads
 * mList for a date key and then calls initHeartrateChart or showEmptyView. That refresh runs at
 * creation for today, after a calendar pick for the chosen date, and on each
 * ACTION_UPDATE_BLOODPRESSURE broadcast for today. The receiver registered in onCreate is
 * unregistered in onDestroy, which also switches the bracelet's blood pressure check off if it is
 * still connected.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.HeartrateChart;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 血压测试
 */
public class BloodPressureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place and never
     * replaced; a new list would not reach the list view.
     */
    private List<BloodPRowItem> mList = new ArrayList<>();
    private CommonAdapter<BloodPRowItem> adapter;

    private TextView tvEmpty;//无数据提示
    private Button btnCheckHeart;//检测血压按钮
    private HeartrateChart mHeartChart;//x轴24小时图表
    private ListView listview;
    private TextView tvDate;//日期
    private TextView faster_heartrate, lower_heartrate, tvMax, tvMin; // 最大和最小值
    /**
     * Day's highest high value and lowest nonzero low value, reset to zero at the start of every
     * query.
     */
    private int max, min;
    private HeartRateReceiver mReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        initTitleBar(R.string.blood_pressure);
        initViews();

        quertHeartRate(DateUtils.getSystemDataATime());

        mReceiver = new HeartRateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Loads rows whose date column equals the given key, newest first, and works out max and min
     * in one pass. A zero low is skipped when looking for the minimum, except that a leading zero
     * can be taken and later replaced. Example: lows 80, 0, 70 give min 80, then 80, then 70. If
     * every low is zero, min stays 0.
     */
    public void quertHeartRate(String time) {
        tvDate.setText(getDateString(time));
        // Cleared before querying, so an empty result leaves no stale rows when showEmptyView
        // refreshes the adapter.
        mList.clear();
        // 每次查询重新统计当天的最大和最小值
        max = 0;
        min = 0;
        List<BloodPRowItem> list = DataSupport.where("date=?", time)
                .order("timestamps desc").find(BloodPRowItem.class);
        if (list != null && list.size() > 0) {
            for (BloodPRowItem bean : list) {
                if (max < bean.getHigh()) max = bean.getHigh();
                if (min == 0 || (min > bean.getLow() && bean.getLow() > 0))
                    min = bean.getLow();
                mList.add(bean);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    /**
     * Turns a date key into a label: today's and yesterday's keys become localized words, and any
     * other key is shown unchanged.
     */
    private String getDateString(String date) {
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        } else {
            return date;
        }
    }

    /**
     * mList is already empty here, so the adapter refresh blanks the list, and the chart is given
     * an empty series.
     */
    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_pressure);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        mHeartChart.setData(new ArrayList<HeartrateChart.DataItem>());
    }

    public void initViews() {
        ImageView menu_iv = (ImageView) findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);

        tvMax = (TextView) findViewById(R.id.max_tv);
        tvMin = (TextView) findViewById(R.id.min_tv);
        tvMax.setText(R.string.hypertension);
        tvMin.setText(R.string.hypotension);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);

        btnCheckHeart = (Button) findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodpressure);

        mHeartChart = (HeartrateChart) findViewById(R.id.line_chart);
        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_heartrate = (TextView) findViewById(R.id.faster_heartrate);
        lower_heartrate = (TextView) findViewById(R.id.lower_heartrate);

        // Treats timestamps as a count of minutes, split into hours and minutes (615 becomes
        // 10:15), then shows high~low, e.g. 120~80.
        adapter = new CommonAdapter<BloodPRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BloodPRowItem item) {
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", item.getTimestamps() / 60,
                        item.getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.format("%d~%d", item.getHigh(), item.getLow()));
                holder.setTextView(R.id.unit_tv, R.string.bp_unit);
            }
        };

        listview.setAdapter(adapter);
        // The check button is made visible only if the bracelet is connected when the views are
        // built; this is not re-checked later.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
            case R.id.check_btn:
                // Both a connection and a command sender are required, so a tap without them sends
                // nothing and shows no toast.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
                }
                break;
        }
    }

    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        CalendarView calendar_view = (CalendarView) view.findViewById(R.id.calendar_view);
        calendar_view.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Builds a zero-padded year-month-day key, which is matched exactly against the
                // date column.
                quertHeartRate(String.format("%04d-%02d-%02d", year, month, day));
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    /**
     * Fills the summary and list, then folds the readings into one chart item per hour. Because
     * mList is ordered newest first, rows of the same hour sit next to each other, so comparing
     * each row with the previous item is enough; items come out in descending hour order. Example:
     * 615 (125/82) and 600 (118/76) share hour 10 and yield max 125, min 76.
     */
    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        List<HeartrateChart.DataItem> list = new ArrayList<>();
        HeartrateChart.DataItem lastItem = null;
        for (int i = 0; i < mList.size(); i++) {//阶段取值
            BloodPRowItem bloodPressureItem = mList.get(i);
            // Rows with a zero low are left out of the chart, though they still appear in the list
            // and can still set max.
            if (bloodPressureItem.getLow() == 0) continue;
            if (lastItem == null || lastItem.hour != (bloodPressureItem.getTimestamps() / 60)) {
                lastItem = new HeartrateChart.DataItem();
                lastItem.hour = bloodPressureItem.getTimestamps() / 60;
                lastItem.maxValue = bloodPressureItem.getHigh();
                lastItem.minValue = bloodPressureItem.getLow();
                list.add(lastItem);
            } else {
                if (lastItem.minValue > bloodPressureItem.getLow()) lastItem.minValue = bloodPressureItem.getLow();
                if (lastItem.maxValue < bloodPressureItem.getHigh()) lastItem.maxValue = bloodPressureItem.getHigh();
            }
        }
        mHeartChart.setData(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Switches the blood pressure check off on the way out, whether or not one was started
        // from this screen.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.OFF);
        }
    }

    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE".equals(intent.getAction())) {
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }
}
