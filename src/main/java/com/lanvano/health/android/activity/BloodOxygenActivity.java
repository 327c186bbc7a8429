/*
 * Shows one day of blood-oxygen readings, stored locally through LitePal, as a list, a line chart
 * and the day's highest and lowest values. quertHeartRate loads the rows for a date, computes max
 * and min, and then either fills the list and chart through initHeartrateChart or shows the empty
 * state. It runs for today on start, for any day picked in the calendar dialog, and for today
 * again whenever the blood-oxygen update broadcast arrives. With a bracelet connected, the check
 * button starts a measurement, and onDestroy sends the matching OFF command.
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
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BloodOxygenActivity extends BaseActivity implements View.OnClickListener {

    private TextView faster_heartrate;
    private TextView lower_heartrate;
    private Button btnCheckHeart;
    private LineChart mHeartChart;
    private ListView listview;
    private CommonAdapter<BloodORowItem> adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; on each update broadcast it reloads
     * today's data.
     */
    private HeartRateReceiver mReceiver;
    /**
     * Backs the list adapter; quertHeartRate clears and refills this same list object, newest
     * reading first.
     */
    private List<BloodORowItem> mList = new ArrayList<>();
    private TextView tvEmpty;
    private TextView tvMax;
    private TextView tvMin;
    private TextView tvDate;
    /**
     * Highest and lowest reading of the loaded day, both reset to 0 before each load and shown by
     * initHeartrateChart.
     */
    private int max;
    private int min;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        initTitleBar(R.string.blood_oxygen);
        initViews();
        // Runs before the receiver is registered, so the screen shows stored data without waiting
        // for a broadcast.
        quertHeartRate(DateUtils.getSystemDataATime());
        mReceiver = new HeartRateReceiver();
        registerReceiver(mReceiver, new IntentFilter("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN"));
    }

    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        // Resetting the list and extremes first keeps a day with no rows from showing the previous
        // day's values.
        mList.clear();
        max = 0;
        min = 0;
        // Rows come newest first for the list; initHeartrateChart walks them backwards to plot
        // oldest to newest.
        List<BloodORowItem> results = DataSupport.where("date=?", date).order("timestamps desc").find(BloodORowItem.class);
        if (results != null && results.size() > 0) {
            for (BloodORowItem bean : results) {
                if (max < bean.getValue()) {
                    max = bean.getValue();
                }
                // min takes the first reading, then only smaller positive ones: values 97, 0, 95
                // give min 95 and max 97.
                if (min == 0 || (min > bean.getValue() && bean.getValue() > 0)) {
                    min = bean.getValue();
                }
                mList.add(bean);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String date) {
        // Any date other than today or yesterday is shown exactly as passed in.
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        } else {
            return date;
        }
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_oxygen);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        // The adapter is told that mList was cleared, so the hidden list holds no old rows when it
        // is shown again.
        adapter.notifyDataSetChanged();
        mHeartChart.clear();
    }

    public void initViews() {
        ImageView menu_iv = findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);
        tvMax = findViewById(R.id.max_tv);
        tvMin = findViewById(R.id.min_tv);
        tvMax.setText(R.string.max_bloodoxygen);
        tvMin.setText(R.string.min_bloodoxygen);
        tvEmpty = findViewById(R.id.empty_tv);
        btnCheckHeart = findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodoxygen);
        mHeartChart = findViewById(R.id.line_chart);
        // Dark color used for the label text on both axes.
        int lineColor = Color.rgb(13, 32, 47);
        mHeartChart.setDrawGridBackground(false);
        mHeartChart.setDescription(null);
        mHeartChart.setTouchEnabled(true);
        mHeartChart.setDragEnabled(true);
        // Scaling is off while dragging stays on; the left axis starts at 0 with 6 labels, and
        // initHeartrateChart sets its top for each day.
        mHeartChart.setScaleEnabled(false);
        mHeartChart.setScaleMinima(1f, 1f);
        mHeartChart.setPinchZoom(true);
        mHeartChart.setNoDataText(getString(R.string.dont_have_data));
        mHeartChart.getAxisRight().setEnabled(false);

        mHeartChart.getXAxis().setDrawGridLines(true);
        mHeartChart.getXAxis().setAxisLineWidth(1f);
        mHeartChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getXAxis().setDrawLimitLinesBehindData(true);

        mHeartChart.getLegend().setEnabled(false);
        mHeartChart.getAxisLeft().setTextColor(lineColor);
        mHeartChart.getXAxis().setTextColor(lineColor);
        mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mHeartChart.getAxisLeft().setAxisMinValue(0f);
        mHeartChart.getAxisLeft().setLabelCount(6, true);
        mHeartChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getAxisLeft().setAxisLineWidth(1f);
        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        faster_heartrate = findViewById(R.id.faster_heartrate);
        lower_heartrate = findViewById(R.id.lower_heartrate);

        adapter = new CommonAdapter<BloodORowItem>(this, mList, R.layout.item_heartrate) {

            @Override
            public void convert(ViewHolder holder, BloodORowItem bean) {
                // timestamps is read as minutes since midnight: 605 gives 605/60 = 10 and 605%60 =
                // 5, shown as "10:05".
                holder.setTextView(R.id.time_tv, String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60));
                holder.setTextView(R.id.heartrate_tv, String.format("%d", bean.getValue()) + "%");
                holder.setTextView(R.id.unit_tv, R.string.bo_unit);
            }
        };
        listview.setAdapter(adapter);
        // Whether the check button shows is decided here once, from the connection state when the
        // views are built.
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
                // Needs both a connection and a non-null command sender; otherwise the tap does
                // nothing.
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBloodOxygen(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
                }
                break;
        }
    }

    private void showChoiceDateDailog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        CalendarView calendar_view = (CalendarView) view.findViewById(R.id.calendar_view);
        calendar_view.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Builds a zero-padded year-month-day string from the values CalendarView passes,
                // in the same form used to query the date column.
                String date = String.format("%04d-%02d-%02d", year, month, day);
                quertHeartRate(date);
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        // Shows the field values computed in quertHeartRate; the local max declared below shadows
        // the field for the axis top.
        faster_heartrate.setText(String.valueOf(this.max));
        lower_heartrate.setText(String.valueOf(this.min));
        adapter.notifyDataSetChanged();
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int index = 0;
        int max = 0;
        // Walks mList from its end because it is sorted newest first, so points run oldest to
        // newest with x indexes 0, 1, 2 and so on.
        for (int i = mList.size() - 1; i >= 0; i--) {
            BloodORowItem bean = mList.get(i);
            // Recomputes the day's highest value, used only for the y-axis top.
            if (max == 0 || max < bean.getValue()) {
                max = bean.getValue();
            }
            String label = String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60);
            xVals.add(label);
            yVals1.add(new Entry(bean.getValue(), index++));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "");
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
        // Adds the remainder to max: 97 has remainder 2 and becomes 99, while 95 stays 95.
        if (max % 5 != 0) {
            max += max % 5;
        }
        mHeartChart.getAxisLeft().setAxisMaxValue(max);
        // The fill drawable is only set on API 18 or later; below that, setFillDrawable is
        // skipped.
        if (ContextUtil.getSDKVersion() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // Clearing first drops the previous day's chart before the new LineData, with its time
        // labels and single dataset, is set.
        mHeartChart.clear();
        mHeartChart.setData(new LineData(xVals, dataSets));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver and, if the bracelet is connected with a command sender, sends the
        // OFF blood-oxygen check command.
        unregisterReceiver(mReceiver);
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBloodOxygen(SwithMode.OFF);
        }
    }

    class HeartRateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Whatever date is currently shown, an update broadcast reloads today's readings.
            if ("com.android.lanvofen.ACTION_UPDATE_BLOODOXYGEN".equals(intent.getAction())) {
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }

    }

}
