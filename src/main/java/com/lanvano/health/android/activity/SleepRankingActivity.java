/*
 * Shows stored sleep history as a horizontal row of bars, one bar per day, per week (the last 20)
 * or per month (the last 12), with a six-field detail panel for the selected bar. The radio group
 * calls setChartData, which records curType and hands off to one builder. Each builder clears and
 * refills mList, recomputes maxSleepDuration, calls setDetail for the current period when one
 * exists, then refreshes the adapter and scrolls to the last bar. The adapter sizes each bar
 * against maxSleepDuration and splits it into a deep part and a remaining part. Tapping a bar
 * makes it the only checked entry and shows its values in the panel.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.entity.SleepChartBean;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.StepItemView;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepRankingActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private RecyclerView mChart;
    private SleepDetailAdapter mAdapter;

    /**
     * Mode codes passed to setChartData and kept in curType; setDetail only compares curType with
     * BY_DAY to choose between total labels and average labels.
     */
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;
    private int curType;

    /**
     * Bars shown by the adapter, oldest first. Each builder clears and rebuilds it, and the click
     * handler flips the checked flags in place.
     */
    private List<SleepChartBean> mList = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Largest daySleep among the current bars, used as the divisor for bar heights. The month and
     * day builders reset it to 0 and the week builder resets it to 1, so week bars are never
     * divided by zero even when every week is empty.
     */
    private float maxSleepDuration = 1;

    /**
     * Bar and label colors: the checked set is used for the selected bar and the unchecked set for
     * every other bar, chosen in onBindViewHolder.
     */
    private int mCheckedDepthColor = Color.parseColor("#90cfd0");
    private int mCheckedShallowColor = Color.parseColor("#a1e4d4");
    private int mCheckedDateColor = Color.parseColor("#6cd1b7");
    private int mUnCheckedDepthColor = Color.parseColor("#27a1a2");
    private int mUnCheckedShallowColor = Color.parseColor("#47caaa");
    private int mUnCheckedDateColor = Color.parseColor("#776e66");

    /**
     * Detail panel slots, filled in order by setDetail: total, deep, light and wake durations,
     * then sleep-in and wake-up times.
     */
    StepItemView item_view1;
    StepItemView item_view2;
    StepItemView item_view3;
    StepItemView item_view4;
    StepItemView item_view5;
    StepItemView item_view6;

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so month labels need at least 12 entries.
     */
    String[] monthArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_ranking);

        initTitleBar(R.string.sleep);

        monthArray = getResources().getStringArray(R.array.month_array);

        item_view1 = findViewById(R.id.item_view1);
        item_view2 = findViewById(R.id.item_view2);
        item_view3 = findViewById(R.id.item_view3);
        item_view4 = findViewById(R.id.item_view4);
        item_view5 = findViewById(R.id.item_view5);
        item_view6 = findViewById(R.id.item_view6);

        // Must run before the radio check below, because the listener it triggers uses mAdapter
        // and mChart.
        initRecyclerView();

        mRadioGroup = findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.date_rbn) {
                    setChartData(BY_DAY);
                } else if (checkedId == R.id.week_rbn) {
                    setChartData(BY_WEEK);
                } else if (checkedId == R.id.month_rbn) {
                    setChartData(BY_MONTH);
                }
            }
        });
        // When this changes the selection it calls the listener above, which performs the first
        // load in by-day mode.
        mRadioGroup.check(R.id.date_rbn);
    }

    /**
     * The horizontal manager places bars side by side. The adapter reads mList and
     * maxSleepDuration directly from the activity.
     */
    private void initRecyclerView() {
        mChart = findViewById(R.id.chart);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(manager);

        mAdapter = new SleepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    private void setChartData(int type) {
        // Set before the builder runs because the builder calls setDetail, and setDetail reads
        // curType to pick its labels.
        curType = type;
        if (type == BY_DAY) {
            getListByDay();
        } else if (type == BY_WEEK) {
            getListByWeek();
        } else if (type == BY_MONTH) {
            getListByMonth();
        }
    }

    /**
     * Builds 12 monthly averages, from the current month back eleven months. Each bean is inserted
     * at index 0, so the list ends with the current month and the scroll below shows it.
     */
    private void getListByMonth() {
        mList.clear();

        maxSleepDuration = 0;

        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            SleepChartBean bean = new SleepChartBean();

            // Only year and month go into the key, so the day-of-month clamping that Calendar.add
            // can cause never changes which month is queried. The month is 1 to 12 after adding
            // one to Calendar.MONTH.
            queryDataByMonth(bean, String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));

            if (i == 0) {
                bean.checked = true;
                bean.label = getString(R.string.current_month);
                setDetail(bean);
            } else if (i == 1) {
                bean.label = getString(R.string.last_month);
            } else {
                // Read before the calendar steps back, so the label matches the month that was
                // just queried.
                bean.label = monthArray[calendar.get(Calendar.MONTH)];
            }
            mList.add(0, bean);

            calendar.add(Calendar.MONTH, -1);

            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryDataByMonth(SleepChartBean bean, String time) {
        // SQLite strftime compares only the year and month of the stored date, so the date column
        // must be in a format strftime accepts, such as yyyy-MM-dd.
        List<SleepRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ?", time).find(SleepRowItem.class);
        // A new bean starts with zero fields, so an empty month stays all zero, and setDetail then
        // hides the sleep-in and wake-up slots.
        if (list != null && list.size() > 0) {
            for (SleepRowItem item : list) {
                bean.daySleep += item.getSleepDuration();
                bean.inSleepTime += item.getStartTime();
                bean.outSleepTime += item.getEndTime();
                bean.deepSleep += item.getDeepSleep();
                bean.lightSleep += item.getLightSleep();
                bean.wakeSleep += item.getWakeSleep();
            }
            // Averages are taken per stored row, not per calendar day, using integer division; for
            // example, three rows totalling 1000 minutes give a daySleep of 333.
            int size = list.size();
            bean.daySleep /= size;
            bean.inSleepTime /= size;
            bean.outSleepTime /= size;
            bean.lightSleep /= size;
            bean.deepSleep /= size;
            bean.wakeSleep /= size;
        }
    }

    /**
     * Builds 20 weekly averages. The first covers the current week's first day through today; each
     * later one covers the seven days before the previous range.
     */
    private void getListByWeek() {
        mList.clear();

        maxSleepDuration = 1;

        Calendar calendar = Calendar.getInstance();
        Calendar startDate = DateUtils.getCurWeekFirstDay();

        for (int i = 0; i < 20; i++) {
            SleepChartBean bean = new SleepChartBean();
            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.checked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {
                // Uses the range that is queried in this pass: startDate as the first day and
                // calendar as the last day.
                bean.label = String.format("%02d/%02d-%02d/%02d",
                        startDate.get(Calendar.MONTH) + 1,
                        startDate.get(Calendar.DATE),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));
            }

            // Zero-padded yyyy-MM-dd text sorts in date order, so the string comparison in
            // queryData selects the whole range, with both ends included.
            String sTime = String.format("%d-%02d-%02d", startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) + 1, startDate.get(Calendar.DATE));
            String eTime = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            queryData(bean, sTime, eTime);
            mList.add(0, bean);

            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }

            if (i == 0) {
                // Called after queryData, so the panel shows the filled averages for the current
                // week.
                setDetail(bean);
            }

            //改为上周日
            startDate.add(Calendar.DATE, -1);
            // If startDate was day D, the end becomes D-1 here and the start becomes D-7 just
            // below, giving the next earlier seven-day range.
            calendar.setTime(startDate.getTime());

            //改为上周一
            startDate.add(Calendar.DATE, -6);
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryData(SleepChartBean bean, String sTime, String eTime) {
        // Raw SQL uses the lower-case table and column names read below. The cursor is closed on
        // both the empty path and the normal path.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? ORDER BY date asc", sTime, eTime);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        int index = 0;
        while (cursor.moveToNext()) {
            bean.daySleep += cursor.getInt(cursor.getColumnIndex("sleepduration"));
            bean.inSleepTime += cursor.getInt(cursor.getColumnIndex("starttime"));
            bean.outSleepTime += cursor.getInt(cursor.getColumnIndex("endtime"));
            bean.deepSleep += cursor.getInt(cursor.getColumnIndex("deepsleep"));
            bean.lightSleep += cursor.getInt(cursor.getColumnIndex("lightsleep"));
            bean.wakeSleep += cursor.getInt(cursor.getColumnIndex("wakesleep"));
            index++;
        }
        // index holds the number of rows read; as in the monthly query, each sum is divided by it
        // with integer division.
        if (index > 0) {
            bean.daySleep /= index;
            bean.inSleepTime /= index;
            bean.outSleepTime /= index;
            bean.lightSleep /= index;
            bean.deepSleep /= index;
            bean.wakeSleep /= index;
        }
        cursor.close();
    }

    /**
     * One bar per stored row in ascending date order, with each row's values copied unchanged.
     * Only the row whose date equals today's string is checked and shown in the panel; if there is
     * none, setDetail is not called and the panel keeps its earlier content.
     */
    private void getListByDay() {
        mList.clear();

        List<SleepRowItem> list = DataSupport.order("date asc").find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            // These strings are compared with the stored dates using equals, so they must have
            // exactly the same format.
            String today = DateUtils.getSystemDataATime();
            String yestory = DateUtils.getYestedayTime();

            // Reset only when rows exist; with no rows mList stays empty, so no bar reads the old
            // value.
            maxSleepDuration = 0;
            for (SleepRowItem item : list) {
                SleepChartBean dateItem = new SleepChartBean();
                dateItem.daySleep = item.getSleepDuration();
                dateItem.inSleepTime = item.getStartTime();
                dateItem.outSleepTime = item.getEndTime();
                dateItem.deepSleep = item.getDeepSleep();
                dateItem.lightSleep = item.getLightSleep();
                dateItem.wakeSleep = item.getWakeSleep();

                if (maxSleepDuration < dateItem.daySleep) {
                    maxSleepDuration = dateItem.daySleep;
                }

                if (today.equals(item.getDate())) {
                    dateItem.label = getString(R.string.today);
                    dateItem.checked = true;
                    setDetail(dateItem);
                } else if (yestory.equals(item.getDate())) {
                    dateItem.label = getString(R.string.yesterday);
                } else {
                    // A yyyy-MM-dd date split on '-' gives month and day parts, which are shown as
                    // "MM/dd".
                    String[] arr = item.getDate().split("-");
                    dateItem.label = String.format("%s/%s", arr[1], arr[2]);
                }
                mList.add(dateItem);
            }
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    /**
     * Parses a JSON array of Sleep segments and adds each segment's minutes to the wake, light or
     * deep total by its mode. Other modes are skipped, and totals add to whatever the bean already
     * holds.
     */
    private void fillSleepData(SleepChartBean bean, String detail) {
        List<Sleep> sleeps = new Gson().fromJson(detail, new TypeToken<List<Sleep>>() {
        }.getType());
        for (Sleep sleep : sleeps) {
            int min = getSleepMin(sleep.getStartTimestamps(), sleep.getEndTimestamps());
            if (sleep.getMode() == SleepMode.WAKE) {//醒睡
                bean.wakeSleep += min;
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                bean.lightSleep += min;
            } else if (sleep.getMode() == SleepMode.DEEP) {
                bean.deepSleep += min;
            }
        }
    }

    /**
     * Inputs are minutes of the day. A start later than the end wraps past midnight: start 1380
     * and end 60 give (1440 - 1380) + 60 = 120. Equal values give 0.
     */
    private int getSleepMin(int sTime, int eTime) {
        int min = 0;
        if (sTime > eTime) {
            min += (24 * 60 - sTime);
            min += eTime;
        } else {
            min = eTime - sTime;
        }
        return min;
    }

    private void setDetail(SleepChartBean item) {
        // The title bar takes the selected bar's label, such as today, the current week or a date.
        initTitleBar(item.label);

        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);
        item_view4.setVisibility(View.VISIBLE);
        // Both times at zero means no rows fed this bean, so the two time slots are hidden but
        // keep their space.
        if (item.inSleepTime == 0 && item.outSleepTime == 0) {
            item_view5.setVisibility(View.INVISIBLE);
            item_view6.setVisibility(View.INVISIBLE);
        } else {
            item_view5.setVisibility(View.VISIBLE);
            item_view6.setVisibility(View.VISIBLE);
        }

        // Minutes become two-digit hours and minutes: 125 gives "02", the hour unit, "05", then
        // the minute unit. changeTimeSize sizes characters by fixed positions, so it expects two
        // digits, a one-character unit, two digits and a one-character unit; 100 hours or more
        // shifts every later character.
        String text = String.format("%02d%s%02d%s", item.daySleep / 60, getString(R.string.hour), item.daySleep % 60, getString(R.string.minite));
        item_view1.setValueText(changeTimeSize(text));

        text = String.format("%02d%s%02d%s", item.deepSleep / 60, getString(R.string.hour), item.deepSleep % 60, getString(R.string.minite));
        item_view2.setValueText(changeTimeSize(text));

        text = String.format("%02d%s%02d%s", item.lightSleep / 60, getString(R.string.hour), item.lightSleep % 60, getString(R.string.minite));
        item_view3.setValueText(changeTimeSize(text));

        text = String.format("%02d%s%02d%s", item.wakeSleep / 60, getString(R.string.hour), item.wakeSleep % 60, getString(R.string.minite));
        item_view4.setValueText(changeTimeSize(text));

        // The sleep-in and wake-up values are minutes of the day, shown the same way; for example,
        // 1380 appears as 23 hours 00 minutes.
        text = String.format("%02d%s%02d%s", item.inSleepTime / 60, getString(R.string.hour), item.inSleepTime % 60, getString(R.string.minite));
        item_view5.setValueText(changeTimeSize(text));


        text = String.format("%02d%s%02d%s", item.outSleepTime / 60, getString(R.string.hour), item.outSleepTime % 60, getString(R.string.minite));
        item_view6.setValueText(changeTimeSize(text));

        // Day mode shows the values of a single row; week and month modes show per-row averages,
        // so they use average labels.
        if (curType == BY_DAY) {
            item_view1.setTypeText(getString(R.string.all_day_sleep));
            item_view2.setTypeText(getString(R.string.deep_sleep_duration));
            item_view3.setTypeText(getString(R.string.light_sleep_duration));
            item_view4.setTypeText(getString(R.string.wake_sleep_duration));
            item_view5.setTypeText(getString(R.string.sleep_in));
            item_view6.setTypeText(getString(R.string.wake_time));
        } else {
            item_view1.setTypeText(getString(R.string.avg_sleep));
            item_view2.setTypeText(getString(R.string.avg_dp_sleep));
            item_view3.setTypeText(getString(R.string.avg_lt_sleep));
            item_view4.setTypeText(getString(R.string.avg_wk_sleep));
            item_view5.setTypeText(getString(R.string.avg_in_sleep));
            item_view6.setTypeText(getString(R.string.avg_out_sleep));
        }
    }

    //设置时长的小时分钟以不同的字体显示
    private SpannableString changeTimeSize(String text) {
        // Positions 0–1 and 3–4 (the digits) get 25 dp and positions 2 and 5 (the units) get 16
        // dp; the true flag means dip, not pixels. Text shorter than six characters cannot take
        // these spans.
        SpannableString spanString = new SpannableString(text);

        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(25, true);//25为dp值
        spanString.setSpan(absoluteSizeSpan1, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(16, true);//16为dp值
        spanString.setSpan(absoluteSizeSpan2, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小
        AbsoluteSizeSpan absoluteSizeSpan3 = new AbsoluteSizeSpan(25, true);//25为dp值
        spanString.setSpan(absoluteSizeSpan3, 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小
        AbsoluteSizeSpan absoluteSizeSpan4 = new AbsoluteSizeSpan(16, true);//16为dp值
        spanString.setSpan(absoluteSizeSpan4, 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置字体大小

        return spanString;
    }

    /**
     * Binds one bar per mList entry; the bar height comes from its layout weight, not from fixed
     * sizes.
     */
    class SleepDetailAdapter extends RecyclerView.Adapter<SleepDetailAdapter.MyViewHolder> {

        @Override
        public SleepDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sleep_detail, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final SleepChartBean item = mList.get(position);
            holder.tvDate.setText(item.label);

            // maxSleepDuration is a float, so this is float division: 300 minutes against a
            // maximum of 480 gives a weight of 0.625. A maximum of 0 sets every weight to 0
            // instead of dividing by zero.
            float layoutWeight = maxSleepDuration == 0 ? 0 : item.daySleep / maxSleepDuration;
            holder.sleepLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, layoutWeight));

            // Cast to float so the fraction does not truncate to 0: 120 deep minutes out of 480
            // gives 0.25 for the deep image and 0.75 for the shallow one. The shallow image
            // therefore covers light and wake time together.
            float depthWeight = item.daySleep > 0 ? item.deepSleep / (float) item.daySleep : 0;
            holder.ivDepth.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, depthWeight));
            holder.ivShallow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (1 - depthWeight)));

            if (item.checked) {
                holder.ivDepth.setColorFilter(mCheckedDepthColor);
                holder.ivShallow.setColorFilter(mCheckedShallowColor);
                holder.tvDate.setTextColor(mCheckedDateColor);
            } else {
                holder.ivDepth.setColorFilter(mUnCheckedDepthColor);
                holder.ivShallow.setColorFilter(mUnCheckedShallowColor);
                holder.tvDate.setTextColor(mUnCheckedDateColor);
            }

            // A new listener is set on every bind and holds this row's bean. A tap clears every
            // checked flag, checks only this bean, updates the panel and rebinds every row so all
            // the colors change.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SleepChartBean i : mList) {
                        i.checked = false;
                    }
                    item.checked = true;
                    setDetail(item);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Keeps the row's views so rebinding does not look them up again; sleepLayout is the bar
         * and ivDepth and ivShallow are its two weighted parts.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View layout;
            LinearLayout sleepLayout;
            ImageView ivDepth, ivShallow;
            TextView tvDate;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.date_tv);
                sleepLayout = itemView.findViewById(R.id.sleep_layout);
                ivDepth = itemView.findViewById(R.id.depth_iv);
                ivShallow = itemView.findViewById(R.id.shallow_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }
}
