/*
 * Shows one day's stored heart-rate readings as a list and a line chart, along with that day's
 * highest and lowest values. quertHeartRate loads the rows for a date string through LitePal,
 * recomputes the max and min fields, then calls initHeartrateChart or showEmptyView to refresh the
 * widgets. The date is today's at startup, the one chosen in the calendar dialog, or today's again
 * when the receiver gets a heart-rate update broadcast. When a bracelet is connected, the
 * check_btn case sends a measurement ON command, and onDestroy sends OFF and unregisters the
 * receiver.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HeartRateActivity extends BaseActivity implements View.OnClickListener {
    private LineChart mHeartChart;
    /**
     * Day extremes recomputed by each quertHeartRate call and shown by initHeartrateChart. min
     * passes over zero readings whenever a nonzero value is already held.
     */
    private int max;
    private int min;
    private TextView tvDate;
    private TextView faster_heartrate;
    private TextView lower_heartrate;
    private Button btnCheckHeart;
    private List<HeartrateRowItem> mList = new ArrayList<>();
    private CommonAdapter<HeartrateRowItem> adapter;
    private ListView listview;
    private TextView tvEmpty;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or
     * unregistering will fail.
     */
    private HeartRateReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        initTitleBar(R.string.heartrate);
        initViews();
        quertHeartRate(DateUtils.getSystemDataATime());
        mReceiver = new HeartRateReceiver();
        registerReceiver(mReceiver, new IntentFilter("com.android.lanvofen.ACTION_UPDATE_HEARTRATE"));
        // The bracelet connection is checked only once, at creation, so the button does not appear
        // if a bracelet connects later.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    public void quertHeartRate(String time) {
        tvDate.setText(getDateString(time));
        mList.clear();
        // 每次查询重新统计最大值和最小值
        max = 0;
        min = 0;
        // Matches the date column exactly against the string and returns the newest rows first.
        // The list shows them in that order, and the chart walks them in reverse.
        List<HeartrateRowItem> list = DataSupport.where("date=?", time).order("timestamps desc").find(HeartrateRowItem.class);
        if (list != null && list.size() > 0) {
            for (HeartrateRowItem bean : list) {
                if (max < bean.getHeartrate()) {
                    max = bean.getHeartrate();
                }
                // min takes the first reading, then only smaller nonzero ones. For 70, 0, 65 this
                // gives 70, then 65, with the 0 skipped. If the first reading is 0, min stays 0
                // only until the next reading replaces it.
                if (min == 0 || (min > bean.getHeartrate() && bean.getHeartrate() > 0)) {
                    //排除心率为0的数据
                    min = bean.getHeartrate();
                }
                mList.add(bean);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String time) {
        // Shows today or yesterday as a word and any other date as the raw string.
        if (time.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (time.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        return time;
    }

    /**
     * 显示空页面
     */
    private void showEmptyView() {
        // Hides the list and shows the empty text. The adapter is still notified so the cleared
        // mList is reflected.
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        // Clears the chart so the old day's curve is not left on screen.
        mHeartChart.clear();
    }
    /**
     * 初始化控件
     */
    public void initViews() {
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        ImageView menu_iv = (ImageView) findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);
        btnCheckHeart = (Button) findViewById(R.id.check_btn);
        mHeartChart = (LineChart) findViewById(R.id.line_chart);
        int textColor = Color.rgb(13, 32, 47);
        mHeartChart.setDrawGridBackground(false);
        mHeartChart.setDescription(null);
        mHeartChart.setTouchEnabled(true);
        mHeartChart.setDragEnabled(true);
        // Scaling is turned off and the minimum scale is set to 1, so the chart only drags.
        mHeartChart.setScaleEnabled(false);
        mHeartChart.setScaleMinima(1f, 1f);

        // enable pinch zoom
        mHeartChart.setPinchZoom(true);
        mHeartChart.setNoDataText(getString(R.string.dont_have_data));
        mHeartChart.getAxisRight().setEnabled(false);

        mHeartChart.getXAxis().setDrawGridLines(true);
        mHeartChart.getXAxis().setAxisLineWidth(1.0f);
        mHeartChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getXAxis().setDrawLimitLinesBehindData(true);
        mHeartChart.getLegend().setEnabled(false);
        mHeartChart.getAxisLeft().setTextColor(textColor);
        mHeartChart.getXAxis().setTextColor(textColor);
        mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Fixes the y axis at 0 and forces six evenly spaced labels up to the maximum set per
        // query.
        mHeartChart.getAxisLeft().setAxisMinValue(0);
        mHeartChart.getAxisLeft().setLabelCount(6, true);
        mHeartChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getAxisLeft().setAxisLineWidth(1.0f);
        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_heartrate = (TextView) findViewById(R.id.faster_heartrate);
        lower_heartrate = (TextView) findViewById(R.id.lower_heartrate);
        // The adapter is built on mList itself, so the clear and add steps in quertHeartRate show
        // up after notifyDataSetChanged.
        adapter = new CommonAdapter<HeartrateRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, HeartrateRowItem model) {
                // timestamps is formatted as minutes into hours and minutes. For example, 605
                // becomes "10:05".
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", model.getTimestamps() / 60, model.getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.format("%d", model.getHeartrate()));
            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
            case R.id.check_btn:
                // Sends the command only when a bracelet is connected and a command sender exists.
                // Otherwise the tap does nothing.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.ON);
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
            public void onDateSelected(int year, int month, int dayOfMonth) {
                // Builds a zero-padded year-month-day string. The row query matches this string
                // exactly.
                quertHeartRate(String.format("%04d-%02d-%02d", year, month, dayOfMonth));
                // The dialog is closed only after the chosen day has been loaded.
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    /**
     * 初始化心率曲线图
     */
    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        List<Entry> yVals = new ArrayList<Entry>();
        List<String> xVals = new ArrayList<String>();
        int index = 0;
        int maxValue = 0;
        // Walks mList from the end, so the points run from oldest to newest. index gives
        // consecutive x positions, so points are evenly spaced whatever the time gaps between
        // readings.
        for (int i = mList.size() - 1; i >= 0; i--) {
            HeartrateRowItem bean = mList.get(i);
            if (maxValue == 0 || maxValue < bean.getHeartrate()) {
                maxValue = bean.getHeartrate();
            }
            String time = String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60);
            xVals.add(time);
            yVals.add(new Entry(bean.getHeartrate(), index++));
        }
        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setHighLightColor(Color.TRANSPARENT);
        if (maxValue % 5 != 0) {
            maxValue += (maxValue % 5);
        }
        // Sets the y-axis top from the highest reading shown in the chart.
        mHeartChart.getAxisLeft().setAxisMaxValue(maxValue);
        // The gradient fill is applied only on API 18 and above. Older devices get the library's
        // default fill.
        if (ContextUtil.getSDKVersion() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        mHeartChart.clear();
        // Each Entry's index points into xVals, so the time labels line up with the points in the
        // same order.
        LineData data = new LineData(xVals, dataSets);
        // set data
        mHeartChart.setData(data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            // Turns off the measurement that the check_btn case may have switched on, as long as
            // the bracelet is still connected.
            BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.OFF);
        }
    }

    /**
     * Inner receiver, so it can call quertHeartRate on this activity directly.
     */
    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.lanvofen.ACTION_UPDATE_HEARTRATE".equals(action)) {
                // Always reloads today's readings, even when the user is looking at another date.
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }

}
