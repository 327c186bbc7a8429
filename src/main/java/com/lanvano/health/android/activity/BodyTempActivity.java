/*
 * Shows one day's body temperature readings for the current device and user in three ways: a list,
 * a line chart over a fixed 28 to 45 range, and the day's highest and lowest values.
 * qryFemaleBodyTemperatures is the single refresh path. It runs at start-up for today's calendar
 * date, after a calendar pick, and on each ACTION_UPDATE_BODY_TEMPERATURE broadcast, reloading
 * mList and then calling initTempChart or showEmptyView. At start-up the screen also asks the
 * command sender, if one exists, to sync data. The check button starts a temperature measurement,
 * and onDestroy unregisters the receiver and switches the measurement off if still connected.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.BodyTemperatureRowItem;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 体温测试
 */
public class BodyTempActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter keeps this exact list, so each query clears and refills it in place.
     */
    private List<BodyTemperatureRowItem> mList;
    private CommonAdapter<BodyTemperatureRowItem> adapter;
    private TextView tvEmpty;//无数据提示
    private Button btnCheckTemp;//检测体温按钮
    private LineChart mTempChart;
    private ListView listview;
    private TextView tvDate;//日期
    private TextView faster_temp;
    private TextView lower_temp; // 最大和最小值
    private BodyTemperatureReceiver mReceiver;
    /**
     * Day's highest temperature and lowest nonzero temperature, reset to zero on every query.
     */
    private float max, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initViews, which hands this list to the adapter.
        mList = new ArrayList<>();
        setContentView(R.layout.activity_bodytemp);
        initTitleBar(R.string.temperature);
        initViews();
        initData();
        mReceiver = new BodyTemperatureReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.lanvofen.ACTION_UPDATE_BODY_TEMPERATURE");
        registerReceiver(mReceiver, filter);

        // Button visibility is decided once, from the connection state at creation.
        if (BraceletManager.getManager().isConnected()){
            btnCheckTemp.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to give the 1 to 12 value used in the date
        // key.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        qryFemaleBodyTemperatures(year, month, day);

        // Sent after the local query, so the first display shows only what is already stored; it
        // is skipped when there is no command sender.
        if (BraceletManager.getManager().getCmdSender() != null)
            BraceletManager.getManager().getCmdSender().synSportData((byte) 1);
    }

    /**
     * Builds a year-month-day key with month and day zero-padded and the year unpadded. It then
     * loads that day's rows for the current device serial and user id, newest first. Serial and
     * user id fall back to "0" when there is no device or the id is empty, so only rows stored
     * under those values match then.
     */
    public void qryFemaleBodyTemperatures(int year,int month,int day){
        String date = String.format("%d-%02d-%02d", year, month, day);
        tvDate.setText(getDateString(date));
        mList.clear();
        // 每次查询重新统计当天的最大和最小值
        max = 0f;
        min = 0f;

        List<BodyTemperatureRowItem> bodyTemperatureRowItems = null;

        String sn = "0";
        String userid = "0";
        if (UserBean.getInstance().deviceBean != null) {
            sn = UserBean.getInstance().deviceBean.sn;
        }
        if (!TextUtils.isEmpty(UserBean.getInstance().userid)) {
            userid = UserBean.getInstance().userid;
        }

        // A failing query is printed and leaves the result null, which falls through to the empty
        // view.
        try {

            bodyTemperatureRowItems = DataSupport
                    .where("date=? AND sn=? AND userid=?", date,
                            sn, userid).order("timestamps desc").find(BodyTemperatureRowItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bodyTemperatureRowItems != null && bodyTemperatureRowItems.size() > 0) {
            for (BodyTemperatureRowItem bean : bodyTemperatureRowItems) {
                if (max < bean.getTemperature()) max = bean.getTemperature();
                // A zero reading never lowers min unless min is still unset. Example: temperatures
                // 0, 36.5, 36.2 give min 0, then 36.5, then 36.2.
                if (min == 0f || (min > bean.getTemperature() && bean.getTemperature() > 0f))
                    min = bean.getTemperature();
                mList.add(bean);
            }
            initTempChart();
        } else {
            showEmptyView();
        }
    }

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
     * mList is already empty here, so the adapter refresh empties the list. Clearing the chart
     * removes its data so the chart shows its no-data text.
     */
    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_temp.setText(R.string.empty_data);
        lower_temp.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        mTempChart.clear();
    }

    public void initViews() {
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        ImageView menu_iv = (ImageView) findViewById(R.id.menu_iv);
        menu_iv.setVisibility(View.VISIBLE);
        menu_iv.setImageResource(R.mipmap.ic_calendar);
        menu_iv.setOnClickListener(this);
        btnCheckTemp = (Button) findViewById(R.id.check_btn);
        mTempChart = (LineChart) findViewById(R.id.line_chart);

        // Touch and drag are on but scaling is off; the right axis and legend are hidden, and grid
        // lines are dashed with equal dash and gap lengths.
        int color = Color.rgb(13, 32, 47);
        mTempChart.setDrawGridBackground(false);
        mTempChart.setDescription(null);
        mTempChart.setTouchEnabled(true);
        mTempChart.setDragEnabled(true);
        mTempChart.setScaleEnabled(false);
        mTempChart.setScaleMinima((float) 1, 1);
        mTempChart.setPinchZoom(true);
        mTempChart.setNoDataText(getString(R.string.dont_have_data));

        mTempChart.getAxisRight().setEnabled(false);

        mTempChart.getXAxis().setDrawGridLines(true);
        mTempChart.getXAxis().setAxisLineWidth(1f);
        mTempChart.getXAxis().enableGridDashedLine(10, 10, 0);
        mTempChart.getXAxis().setDrawLimitLinesBehindData(true);

        mTempChart.getLegend().setEnabled(false);
        mTempChart.getAxisLeft().setTextColor(color);
        mTempChart.getXAxis().setTextColor(color);
        mTempChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // This zero minimum holds only until data is drawn, when initTempChart pins the axis to 28
        // to 45.
        mTempChart.getAxisLeft().setAxisMinValue(0);
        mTempChart.getAxisLeft().setLabelCount(6, true);
        mTempChart.getAxisLeft().enableGridDashedLine(10, 10, 0);
        mTempChart.getAxisLeft().setAxisLineWidth(1f);

        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_temp = (TextView) findViewById(R.id.faster_temp);
        lower_temp = (TextView) findViewById(R.id.lower_temp);

        // Reuses the heart rate row layout; the time comes from DateUtils.getSystemDataAHm, and
        // the temperature is shown to one decimal with a °C unit.
        adapter = new CommonAdapter<BodyTemperatureRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder holder, BodyTemperatureRowItem item) {

                String HHmm = DateUtils.getSystemDataAHm(item.getTimestamps());
                holder.setTextView(R.id.time_tv, String.format("%s", HHmm));
                holder.setTextView(R.id.heartrate_tv, String.format("%.1f", item.getTemperature()));
                holder.setTextView(R.id.unit_tv, String.format("%s", "°C"));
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
                if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.ON);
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
                qryFemaleBodyTemperatures(year, month, day);
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    /**
     * Walks mList backwards because it is ordered newest first, so labels and entry indexes run
     * from oldest to newest. Example: rows 10:30 (37.2) then 09:15 (36.8) give labels 09:15, 10:30
     * and entries (36.8, 0), (37.2, 1).
     */
    private void initTempChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_temp.setText(String.valueOf(max));
        lower_temp.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();

        List<Entry> yVals = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        float tempValue = 0;
        int indexTime = 0;
        for (int i = mList.size() - 1; i >= 0; i--) {
            BodyTemperatureRowItem tempRowItem = mList.get(i);

            if (tempValue == 0 || tempValue < tempRowItem.getTemperature())
                tempValue = tempRowItem.getTemperature();

            String HHmm = DateUtils.getSystemDataAHm(tempRowItem.getTimestamps());

            String time = String.format("%s", HHmm);
            xVals.add(time);

            // Entry takes the value first and the x index second, so each point lines up with the
            // label added just above at the same position.
            yVals.add(new Entry(tempRowItem.getTemperature(), indexTime++));
        }

        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setHighLightColor(0);
        if (tempValue % 5 != 0) tempValue = tempValue + tempValue % 5;
        // The left axis is pinned to 28 to 45 whatever the readings are.
        mTempChart.getAxisLeft().setAxisMinValue(28);
        mTempChart.getAxisLeft().setAxisMaxValue(45);
        // The gradient fill drawable is applied only at SDK 18 and above; below that the set keeps
        // its default fill.
        if (ContextUtil.getSDKVersion() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // The old data is cleared before the new LineData is set, which pairs the labels in xVals
        // with the single data set.
        mTempChart.clear();
        mTempChart.setData(new LineData(xVals, dataSets));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Switches the temperature check off when leaving, provided a connection and a command
        // sender exist.
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBodyTemperature(SwithMode.OFF);
        }
    }

    class BodyTemperatureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.d(TAG, "onReceive: actiong = " + intent.getAction());
            if ("com.android.lanvofen.ACTION_UPDATE_BODY_TEMPERATURE".equals(intent.getAction())) {
                try {
                    // Splits today's hyphenated date key from DateUtils into year, month and day
                    // for the query. A parse error or a short array is caught and printed, which
                    // leaves the screen as it was.
                    String dateStr = DateUtils.getSystemDataATime();
                    String[] dateAry = dateStr.split("-");
                    String times = new Gson().toJson(dateAry);
                    DebugLogger.d(TAG, "onReceive: quest body temperatures = " + times);
                    qryFemaleBodyTemperatures(Integer.parseInt(dateAry[0])
                            ,Integer.parseInt(dateAry[1]),Integer.parseInt(dateAry[2]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
