/*
 * Home screen fragment that shows step progress, bracelet connection status, a summary of the
 * user's last workout, today's heart-rate and blood-oxygen line charts, and the next alarms.
 * onActivityCreated must run first: it looks up every view, styles both charts, loads the last
 * workout and today's readings through LitePal queries, wires the tile clicks, and shows zeroed
 * defaults. After that, the host pushes updates through the public setters and the refresh methods
 * (onChangeHeart, onChangeBloodOxygen, queryAlarm). Tapping a tile opens the matching detail
 * activity, but only while the bracelet reports itself connected.
 */
package com.lanvano.health.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.utils.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android.activity.BloodOxygenActivity;
import com.lanvano.health.android.activity.ClockActivity;
import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.activity.MessagepushActivity;
import com.lanvano.health.android.activity.SleepActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.entity.SportsType;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvano.health.android.view.DinCondBlackTextView;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HomeFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.scrollview)
    ScrollView scrollview;
    
    private boolean isInit;
    TextView mStepTextView;
    DinCondBlackTextView mDinCondBlackTextView;
    CircleProgressBar mCircleProgressBar;

    TextView mTargetViewValue;
    TextView mDistanceViewValue;
    TextView mCalorieViewValue;

    TextView mBleConnectStatusDes;
    protected Activity mActivity;

    TextView mLastSportName;
    ImageView mLastSportIcon;
    TextView mLastAvgHeartRate;
    TextView mLastSportStartTime;
    TextView mLastSportAllCalories;
    TextView mLastSportMaxHeartRate;

    TextView mHeartRateDynamic;

    TextView mBloodOxygenLevel;

    TextView alarm_infos;
    private LineChart mHeartChart;
    private List<HeartrateRowItem> mHeartrateList = new ArrayList<>();
    /**
     * Running extremes written by both quertHeartRate and quertBloodOxygen. They are shared across
     * the two and are not reset between calls. The chart builders compute their own local maximum
     * instead of reading these.
     */
    private int max;
    private int min;


    private LineChart mBloodOxygenChart;
    private List<BloodORowItem> mBloodOxygenList = new ArrayList<>();
    /**
     * Any value other than 0 or 1 renders as disconnected, so the initial 3 shows the disconnected
     * text until the host reports a state.
     */
    private int mConnectState = 3;


    /**
     * Root of the inflated layout. Both findViewById and onActivityCreated read it, so it is only
     * usable after onCreateView.
     */
    protected View mView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads keep the host.
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        this.mActivity = (Activity) context;
    }

    /**
     * Unchecked generic cast: asking for the wrong view type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    public <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container. The fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_home, null);
        // Binds scrollview and the bind-button click handler through HomeFragment_ViewBinding.
        ButterKnife.bind(this, mView);
        return mView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scrollview = mView.findViewById(R.id.scrollview);
        mStepTextView = (TextView) mView.findViewById(R.id.step_tv);
        mDinCondBlackTextView = (DinCondBlackTextView) mView.findViewById(R.id.step_progress_tv);
        mCircleProgressBar = (CircleProgressBar) mView.findViewById(R.id.step_progress);

        mTargetViewValue = (TextView) mView.findViewById(R.id.tv_target_value);
        mDistanceViewValue = (TextView) mView.findViewById(R.id.tv_distance_value);
        mCalorieViewValue = (TextView) mView.findViewById(R.id.tv_calorie_value);
        mBleConnectStatusDes = (TextView) mView.findViewById(R.id.ble_connect_statusdes);

        mLastSportName = (TextView) mView.findViewById(R.id.lastSportName);
        mLastAvgHeartRate = (TextView) mView.findViewById(R.id.lastSportHeart);
        mLastSportStartTime = (TextView) mView.findViewById(R.id.lastSportStartTime);
        mLastSportAllCalories = (TextView) mView.findViewById(R.id.lastSportAllCalories);
        mLastSportMaxHeartRate = (TextView) mView.findViewById(R.id.lastSportMaxHeart);

        mHeartRateDynamic = (TextView) mView.findViewById(R.id.heartRateDynamic);
        mBloodOxygenLevel = (TextView) mView.findViewById(R.id.bloodOxygenLevel);
        alarm_infos = (TextView) mView.findViewById(R.id.alarm_infos);
        mHeartChart = (LineChart) mView.findViewById(R.id.line_heart_chart);
        mBloodOxygenChart = (LineChart) mView.findViewById(R.id.line_chart_bloodoxygen);

        // Both charts are styled before the queries run, because the queries immediately install
        // data into them.
        initChatView(mHeartChart);
        initChatView(mBloodOxygenChart);
        setSportNotes();
        quertHeartRate(DateUtils.getSystemDataATime());
        quertBloodOxygen(DateUtils.getSystemDataATime());
        mView.findViewById(R.id.rl_sport).setOnClickListener(this);
        mView.findViewById(R.id.ll_bloodoxygen).setOnClickListener(this);
        mView.findViewById(R.id.ll_heartrate).setOnClickListener(this);
        mView.findViewById(R.id.ll_sleep).setOnClickListener(this);
        mView.findViewById(R.id.ll_alarm).setOnClickListener(this);
        mView.findViewById(R.id.ll_message).setOnClickListener(this);
        // Replays a connection state that onChangeBleConnect may have stored before the views
        // existed.
        onChangeBleConnect(mConnectState);
        // Starts the header at 0 steps and 0%, and the summary tiles at plain "0".
        setHeadStepInfo(0, 0, 0f);
        mDistanceViewValue.setText(String.valueOf(0));
        mCalorieViewValue.setText(String.valueOf(0));
    }

    /**
     * Applies shared styling to a chart. Dragging is on but scaling is off, and the right axis and
     * legend are hidden. The left axis starts at 0 with exactly 6 labels, and both axes use 10/10
     * dashed grid lines.
     */
    private void initChatView(LineChart chatView) {
        int textColor = Color.rgb(13, 32, 47);
        chatView.setDrawGridBackground(false);
        chatView.setDescription(null);

        chatView.setTouchEnabled(true);
        chatView.setDragEnabled(true);
        chatView.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chatView.setScaleMinima(1f, 1f);
        chatView.setPinchZoom(true);
        chatView.setNoDataText(getString(R.string.dont_have_data));

        YAxis rightYAxis = chatView.getAxisRight();
        rightYAxis.setEnabled(false);

        XAxis xAxis = chatView.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineWidth(1f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawLimitLinesBehindData(true);
        //隐藏图标注释
        chatView.getLegend().setEnabled(false);
        //设置y轴和x轴字体的颜色等于公共颜色
        chatView.getAxisLeft().setTextColor(textColor);
        chatView.getXAxis().setTextColor(textColor);
        chatView.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置Y轴最小值
        chatView.getAxisLeft().setAxisMinValue(0);
        chatView.getAxisLeft().setLabelCount(6, true);
        chatView.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chatView.getAxisLeft().setAxisLineWidth(1f);
    }

    @OnClick(R.id.clickedConnectBle)
    public void onBindViewOnClick(View view) {
        if (view.getId() == R.id.clickedConnectBle) {
            ToastUtils.showShort(getContext(), "绑定设备");
        }
    }

    /**
     * 设置头部的步数信息
     */
    public void setHeadStepInfo(int step, int progressStepDes, float progress) {
        // Example: step 5000 and progress 123.7 give the step text "5000" plus the step unit, the
        // label "100%", and progress bar value 123.
        StringBuffer bf = new StringBuffer();
        bf.append(step);
        bf.append(getString(R.string.v_step, ""));
        mStepTextView.setText(bf.toString());
        // Empties the buffer so it can be reused for the percentage label.
        bf.delete(0, bf.length());
        // Only the text is capped at 100; the progress bar below receives the truncated uncapped
        // value.
        int progress_int = progress > 100 ? 100 : (int) progress;
        bf.append(progress_int);
        bf.append("%");

        mDinCondBlackTextView.setText(bf.toString());

        mCircleProgressBar.setProgress((int) progress);
    }


    /**
     * 设置统计图表的数据
     */
    public void setSummarizeTheData(int targetStep, float distance, float calories) {
        mTargetViewValue.setText(String.valueOf(targetStep));
        mDistanceViewValue.setText(String.valueOf(distance));
        mCalorieViewValue.setText(String.valueOf(calories));
    }

    /**
     * 手环连接状态
     */
    public void onChangeBleConnect(int state) {
        // Stored before the null check so the state survives until onActivityCreated replays it.
        mConnectState = state;
        if (mActivity == null || mBleConnectStatusDes == null) {
            return;
        }
        StringBuilder bf = new StringBuilder();
        if (state == 0) {
            bf.append(mActivity.getString(R.string.disbinded));
        } else if (state == 1) {
            bf.append(mActivity.getString(R.string.connected));
        } else {
            bf.append(mActivity.getString(R.string.disconnected));
        }
        mBleConnectStatusDes.setText(bf.toString());
    }

    public void setSportNotes() {
        // Takes the last stored sports record for the current user id.
        SportsOverDataItem item = DataSupport.where("userid = ?", UserBean.getInstance().userid).findLast(SportsOverDataItem.class);
        // With no workout recorded, every field shows a placeholder.
        if (item == null) {
            mLastSportName.setText("");
            mLastAvgHeartRate.setText("0");
            mLastSportStartTime.setText("--/--/--");
            mLastSportAllCalories.setText("0");
            mLastSportMaxHeartRate.setText("0");
            return;
        }
        SportsType sportsType = SportsType.getSportsType(item.getSportType());
        mLastSportName.setText(getString(sportsType.getNameId()));
        mLastAvgHeartRate.setText(String.valueOf(item.getAvgHeartRate()));
        mLastSportStartTime.setText(TimeUtils.getSportDateTime(item.getTimestamps()));
        // Divides the stored calories by 1000 for display.
        mLastSportAllCalories.setText(String.valueOf(item.getCalories() / 1000));
        mLastSportMaxHeartRate.setText(String.valueOf(item.getMaxHeartRate()));
    }

    /**
     * Loads today's heart-rate rows for a date string and fills the chart and the average label.
     * The string must split on "-" into at least three parts, because the second and third become
     * the "MM/DD" label. With no rows, only the chart is cleared and the label keeps its previous
     * text.
     */
    public void quertHeartRate(String time) {
        mHeartrateList.clear();
        // Rows come newest first; initHeartrateChart walks the list backwards to plot them oldest
        // first.
        List<HeartrateRowItem> list = DataSupport.where("date=?", time).order("timestamps desc").find(HeartrateRowItem.class);
        if (list != null && list.size() > 0) {
            int allHeartRate = 0;
            for (HeartrateRowItem bean : list) {
                if (max < bean.getHeartrate()) {
                    max = bean.getHeartrate();
                }

                // A min of 0 counts as unset, so the first reading is always taken; afterwards
                // only smaller positive readings replace it.
                if (min == 0 || (min > bean.getHeartrate() && bean.getHeartrate() > 0)) {
                    min = bean.getHeartrate();
                }
                mHeartrateList.add(bean);
                allHeartRate += bean.getHeartrate();
            }
            // Integer average, safe because the list is non-empty here. For example, readings 70,
            // 80 and 91 give 241 / 3 = 80, shown as "80次/分钟" above the date.
            int avgValue = allHeartRate / list.size();
            String[] strs = time.split("-");
            StringBuffer bf = new StringBuffer();
            bf.append(avgValue);
            bf.append("次/分钟");
            bf.append("\n");
            bf.append(strs[1]);
            bf.append("/");
            bf.append(strs[2]);
            if (mHeartRateDynamic != null) {
                mHeartRateDynamic.setText(bf.toString());
            }
            initHeartrateChart();
        } else {
            showEmptyView(mHeartChart);
        }
    }

    private void showEmptyView(LineChart chatview) {
        // Clearing removes the data, so the chart shows its configured no-data text.
        chatview.clear();
    }

    /**
     * Builds the heart-rate chart from mHeartrateList. It reverses the newest-first order and
     * gives each point a sequential x index, with an "HH:MM" label derived from its timestamp in
     * minutes.
     */
    private void initHeartrateChart() {
        List<Entry> values = new ArrayList<>();
        List<String> xvals = new ArrayList<>();
        int j = 0;
        // Local maximum that shadows the field; only this chart's readings set the axis ceiling.
        int max = 0;
        for (int i = mHeartrateList.size() - 1; i >= 0; i--) {
            HeartrateRowItem bean = mHeartrateList.get(i);
            if (max == 0 || max < bean.getHeartrate()) {
                max = bean.getHeartrate();
            }
            // The timestamp is treated as minutes of the day, so 615 becomes "10:15".
            String time = String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60);
            xvals.add(time);
            // In this chart API, an Entry takes the value first, then the x index that pairs it
            // with the label at the same position in xvals.
            Entry entry = new Entry(bean.getHeartrate(), j++);
            values.add(entry);
        }

        // create a dataset
        LineDataSet set1 = new LineDataSet(values, "");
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

        // round the axis maximum up to a multiple of 5
        if (max % 5 != 0) {
            // Worked case: 87 % 5 = 2, so 87 + 3 = 90. A value of 90 stays 90, and all-zero
            // readings leave the ceiling at 0.
            max = max + (5 - max % 5);
        }
        mHeartChart.getAxisLeft().setAxisMaxValue(max);

        if (ContextUtil.getSDKVersion() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        // Old data is cleared before the new LineData is set.
        mHeartChart.clear();
        // create a data object with the datasets
        LineData data = new LineData(xvals, dataSets);
        // set data
        mHeartChart.setData(data);
    }

    /**
     * Same flow as quertHeartRate but without an average: the chart is rebuilt first, then the
     * label shows only "MM/DD". The same three-part date rule applies, and with no rows only the
     * chart is cleared.
     */
    public void quertBloodOxygen(String time) {
        Log.d("locke", "time:" + time);
        mBloodOxygenList.clear();
        List<BloodORowItem> list = DataSupport.where("date=?", time).order("timestamps desc").find(BloodORowItem.class);
        if (list != null && list.size() > 0) {
            for (BloodORowItem bean : list) {
                // Updates the same shared max/min fields that the heart-rate query uses.
                if (max < bean.getValue()) {
                    max = bean.getValue();
                }

                if (min == 0 || (min > bean.getValue() && bean.getValue() > 0)) {
                    min = bean.getValue();
                }
                mBloodOxygenList.add(bean);
            }
            initBloodOxygenChart();
            String[] strs = time.split("-");
            StringBuffer bf = new StringBuffer();
            bf.append(strs[1]);
            bf.append("/");
            bf.append(strs[2]);
            if (mBloodOxygenLevel != null) {
                mBloodOxygenLevel.setText(bf.toString());
            }
        } else {
            showEmptyView(mBloodOxygenChart);
        }
    }

    /**
     * Blood-oxygen counterpart of initHeartrateChart, with the same ordering, labels and rounding.
     * For example, a peak of 98 gives an axis maximum of 100.
     */
    private void initBloodOxygenChart() {
        List<Entry> values = new ArrayList<>();
        List<String> xvals = new ArrayList<>();
        int j = 0;
        int max = 0;
        for (int i = mBloodOxygenList.size() - 1; i >= 0; i--) {
            BloodORowItem bean = mBloodOxygenList.get(i);
            if (max == 0 || max < bean.getValue()) {
                max = bean.getValue();
            }

            String time = String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60);
            xvals.add(time);
            Entry entry = new Entry(bean.getValue(), j++);
            values.add(entry);
        }

        // create a dataset
        LineDataSet set1 = new LineDataSet(values, "");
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

        // round the axis maximum up to a multiple of 5
        if (max % 5 != 0) {
            max = max + (5 - max % 5);
        }
        mBloodOxygenChart.getAxisLeft().setAxisMaxValue(max);


        if (ContextUtil.getSDKVersion() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_theme);
            set1.setFillDrawable(drawable);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        mBloodOxygenChart.clear();
        // create a data object with the datasets
        LineData data = new LineData(xvals, dataSets);
        // set data
        mBloodOxygenChart.setData(data);
    }

    public void onChangeHeart() {
        // Re-queries today's heart rate, using the same date format as onActivityCreated.
        quertHeartRate(DateUtils.getSystemDataATime());
    }

    public void onChangeBloodOxygen() {
        // Re-queries today's blood oxygen for the current date.
        quertBloodOxygen(DateUtils.getSystemDataATime());
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on mActivity, which was set in onAttach.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown, status-bar handling is re-applied. When hidden, the page is scrolled back to
        // the top so it reopens at the start.
        if (!hidden) {
            setStatusBar();
        } else {
            scrollview.smoothScrollTo(0,0);//改变滚动条的位置
        }
    }

    private void setStatusBar() {
    }

    @Override
    public void onClick(View v) {
        // Every tile tap first checks the bracelet connection. When disconnected, a toast is shown
        // and no detail screen opens.
        if (!BraceletManager.getManager().isConnected() && v.getId() != R.id.ll_top) {
            com.lanvano.health.android.utils.ToastUtils.showShort(mActivity, R.string.disconnected_band);
            return;
        }
        // Ids without a case leave the intent null, so nothing starts.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_sport:
                intent = new Intent(getContext(), SportActivity.class);
                break;
            case R.id.ll_bloodoxygen:
                intent = new Intent(getContext(), BloodOxygenActivity.class);
                break;
            case R.id.ll_heartrate:
                intent = new Intent(getContext(), HeartRateActivity.class);
                break;
            case R.id.ll_sleep:
                intent = new Intent(getContext(), SleepActivity.class);
                break;
            case R.id.ll_alarm:
                intent = new Intent(getContext(), ClockActivity.class);
                break;
            case R.id.ll_message:
                intent = new Intent(getContext(), MessagepushActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows at most two alarms from all stored clock rows, in query order. Each alarm is a
     * zero-padded time with its repeat days in parentheses; for example, hour 7 and minute 5 give
     * "07:05". With more than two alarms, "..." follows; with none, the add-clock prompt is shown.
     * It must run after onActivityCreated, because alarm_infos is dereferenced before the null
     * check.
     */
    public void queryAlarm() {
        alarm_infos.setTextColor(Color.BLACK);
        List<ClockRowItem> data = DataSupport.findAll(ClockRowItem.class);
        StringBuffer bf = new StringBuffer();
        if (data != null && data.size() > 0) {
            int clickSize = 0;
            // Caps the loop at min(size, 2).
            if (data.size() > 2) {
                clickSize = 2;
            } else {
                clickSize = data.size();
            }
            for (int i = 0; i < clickSize; i++) {
                ClockRowItem item = data.get(i);
                if (item.getHour() < 10) {
                    bf.append(0);
                }
                bf.append(item.getHour());
                bf.append(":");
                if (item.getMinute() < 10) {
                    bf.append(0);
                }
                bf.append(item.getMinute());
                bf.append("\n");
                bf.append("(");
                bf.append(getRepeateString(item.getRepeat()));
                bf.append(")");
                // Puts a newline between entries but not after the last one.
                if (i != clickSize - 1) {
                    bf.append("\n");
                }
            }
            if (data.size() > 2) {
                bf.append("\n");
                bf.append("...");
            }
        } else {
            bf.append(getString(R.string.add_clock));
        }
        if (alarm_infos != null) {
            alarm_infos.setText(bf.toString());
        }
    }

    /**
     * Maps the repeat bitmask to day names: bit 0x01 is Monday through 0x40 for Sunday, each
     * padded with a space on both sides. For example, 0x41 yields Monday and Sunday.
     */
    private String getRepeateString(int repeate) {
        StringBuilder sb = new StringBuilder();
        if ((repeate & 0x01) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_monday));
            sb.append(" ");
        }
        if ((repeate & 0x02) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_tuesday));
            sb.append(" ");
        }
        if ((repeate & 0x04) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_wednesday));
            sb.append(" ");
        }
        if ((repeate & 0x08) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_thursday));
            sb.append(" ");
        }
        if ((repeate & 0x10) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_friday));
            sb.append(" ");
        }
        if ((repeate & 0x20) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_saturday));
            sb.append(" ");
        }
        if ((repeate & 0x40) > 0) {
            sb.append(" ");
            sb.append(getString(R.string.text_sunday));
            sb.append(" ");
        }

        // Text longer than 16 characters is cut to its first 16 and suffixed with "...", so a full
        // week (0x7F) is shortened.
        if(sb.length() > 16){
            String str = sb.substring(0,16);
            sb.delete(0, sb.length());
            sb.append(str);
            sb.append("...");
        }

        return sb.toString();

    }
}
