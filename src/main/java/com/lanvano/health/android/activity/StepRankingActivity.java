/*
 * Shows step totals as a horizontal bar list grouped by day, week or month, with a detail panel
 * for the selected bar. The radio group picks the mode, and setChartData records curType and calls
 * the matching loader. Each loader clears the shared mStepList, rebuilds it with StepChartBean
 * entries and keeps the largest step total in maxTarget. It also marks the current period as
 * checked and fills the detail panel through setDetail. The adapter reads mStepList and maxTarget
 * to size each bar, and tapping a bar moves the check mark and refreshes the panel.
 */
package com.lanvano.health.android.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.StepChartBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.StepItemView;
import com.lanvofen.ifit.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 步数排名
 */
public class StepRankingActivity extends BaseActivity {


    /**
     * Detail cells: day mode shows three of them (steps, distance, calories), while week and month
     * modes show all four (average, total, distance, calories).
     */
    private StepItemView item_view1,item_view2,item_view3,item_view4;
    private  RecyclerView mChart;
    private StepDetailAdapter mAdapter;
    private RadioGroup mRadioGroup;

    /**
     * Mode values passed to setChartData and stored in curType, which setDetail reads to pick its
     * layout.
     */
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;
    private int curType;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayList<StepChartBean> mStepList = new ArrayList<>();
    /**
     * Largest steps value in the current list; each bar's weight is its steps divided by this.
     * Every loader resets it to 0 before scanning.
     */
    private int maxTarget = 1;
    private int mCheckedColor;
    private int mUnCheckedColor;
    String[] monthArray;
    int dateCheckedColor;
    /**
     * Date label colour for unchecked bars; checked bars use dateCheckedColor.
     */
    int dateunCheckedColor = Color.parseColor("#776e66");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_ranking);
        initTitleBar(R.string.step);
        monthArray = getResources().getStringArray(R.array.month_array);
        // The checked bar tint and the checked date label share the same button colour.
        dateCheckedColor = mCheckedColor = getResources().getColor(R.color.color_buttons);
        mUnCheckedColor = getResources().getColor(R.color.color_chart_selected);
        item_view1 = findViewById(R.id.item_view1);
        item_view2 = findViewById(R.id.item_view2);
        item_view3 = findViewById(R.id.item_view3);
        item_view4 = findViewById(R.id.item_view4);
        initListView();
        mRadioGroup = findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.date_rbn){
                    setChartData(BY_DAY);
                }else if(checkedId == R.id.week_rbn){
                    setChartData(BY_WEEK);
                }else if(checkedId == R.id.month_rbn){
                    setChartData(BY_MONTH);
                }
            }
        });
        // Selects the day button after the listener is attached, so the selection change goes
        // through setChartData.
        mRadioGroup.check(R.id.date_rbn);
    }

    /**
     * 初始化RecyclerView
     */
    private void initListView(){

        mChart = findViewById(R.id.chart);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Bars sit side by side; every loader builds the list oldest first and then scrolls to the
        // last position, which brings the newest period into view.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(manager);
        mAdapter = new StepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }


    /**
     * 设置图表
     */
    private void setChartData(int type){
        // Set before the loader runs, because the loader calls setDetail, and setDetail reads
        // curType.
        curType = type;
        if(type == BY_DAY){
            getListByDay();
        }else if(type == BY_WEEK){
            getListByWeek();
        }else if(type == BY_MONTH){
            getListByMonth();
        }
    }

    /**
     * 根据天查询
     */
    private void getListByDay() {
        // Detail cells start hidden. In day mode, setDetail shows them again only if a row matches
        // today's date; otherwise they stay hidden.
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        // Every step row becomes one bar; ascending date order puts the newest bar last.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem ORDER BY date asc");
        String today = DateUtils.getSystemDataATime();
        String yestory = DateUtils.getYestedayTime();
        maxTarget = 0;
        while (cursor.moveToNext()) {
            StepChartBean bean = new StepChartBean();
            bean.steps = cursor.getInt(cursor.getColumnIndex("step"));
            bean.distances = cursor.getInt(cursor.getColumnIndex("distance"));
            bean.calories = cursor.getInt(cursor.getColumnIndex("calorie"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            // Today's bar is checked and fills the detail panel, and yesterday gets its own label.
            // Other dates are split on "-" and shown as month/day, so "2018-12-19" becomes
            // "12/19".
            if (today.equals(date)) {
                bean.label = getString(R.string.today);
                bean.isChecked = true;
                setDetail(bean);
            } else if (yestory.equals(date)) {
                bean.label = getString(R.string.yesterday);
            } else {
                String[] arr = date.split("-");
                bean.label = String.format("%s/%s", arr[1], arr[2]);
            }
            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }
            mStepList.add(bean);

        }
        // The cursor is closed only after all rows are copied into beans.
        cursor.close();
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);

    }

    /**
     * 根据周查询
     */
    private void getListByWeek() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);
        mStepList.clear();
        maxTarget = 0;
        // calendar starts at now and marks the end of the current range; startDate is the first
        // day of the current week from DateUtils.
        Calendar calendar = Calendar.getInstance();
        Calendar startDate = DateUtils.getCurWeekFirstDay();

        // Twenty weeks, each inserted at index 0, so the current week ends up last and only the
        // first pass (the current week) is checked and detailed.
        for (int i = 0; i < 20; i++) {

            StepChartBean bean = new StepChartBean();
            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.isChecked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {

                bean.label = String.format("%02d/%02d-%02d/%02d", (startDate.get(Calendar.MONTH) + 1), startDate.get(Calendar.DAY_OF_MONTH),
                        (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
            }

            // Each range runs from startDate to calendar inclusive, formatted as zero-padded
            // yyyy-MM-dd so it compares as text against dates stored in that form.
            queryData(bean, String.format("%d-%02d-%02d", startDate.get(Calendar.YEAR), (startDate.get(Calendar.MONTH) + 1), startDate.get(Calendar.DAY_OF_MONTH)),
                    String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

            mStepList.add(0, bean);
            if (i == 0) {
                setDetail(bean);
            }
            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }

            // Steps back one week: the end becomes the day before the old start, and the start
            // goes six days further back. If the start was the 10th, the next range is the 3rd to
            // the 9th.
            startDate.add(Calendar.DATE, -1);
            // setTime copies only the instant, so the two calendars stay separate objects.
            calendar.setTime(startDate.getTime());
            startDate.add(Calendar.DATE, -6);
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);


    }

    /**
     * 查询数据
     */
    private void queryData(StepChartBean bean, String sTime, String eTime) {
        // Adds each row's step, distance and calorie values onto the bean's totals, so callers
        // pass a fresh bean; the range bounds are inclusive.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem WHERE date>=? AND date<=? ORDER BY date asc", sTime, eTime);
        int size = 0;
        while (cursor.moveToNext()) {
            bean.steps += cursor.getInt(cursor.getColumnIndex("step"));
            bean.distances += cursor.getInt(cursor.getColumnIndex("distance"));
            bean.calories += cursor.getInt(cursor.getColumnIndex("calorie"));
            size++;
        }
        // The average is taken over the days that have rows, not over seven, with integer
        // division: 7000 steps over 3 rows gives 2333. With no rows, avgStep is left as it was.
        if (size > 0) {
            bean.avgStep = bean.steps / size;
        }
        cursor.close();
    }

    /**
     * 根据月份查询
     * @param time 日期格式 2018-11
     */
    private void queryDataByMonth(StepChartBean bean, String time) {
        // strftime reduces each stored date to year-month, so "2018-11" matches every row in
        // November 2018.
        List<StepRowItem> list = DataSupport.where("strftime('%Y-%m', date) = ?", time).find(StepRowItem.class);
        if(list!=null && list.size()>0){
            for(StepRowItem item:list){
                bean.steps +=item.getStep();
                bean.distances +=item.getDistance();
                bean.calories +=item.getCalorie();
            }
            // Averaged over the days found that month, with integer division.
            bean.avgStep = bean.steps/list.size();
        }
    }

    /**
     * 根据月份查询
     */
    private void getListByMonth() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);
        mStepList.clear();
        maxTarget = 0;
        // Starts at the current month and goes back twelve months, inserting each at index 0 so
        // the current month ends up last.
        Calendar calendar =Calendar.getInstance();
        for (int i = 0;i<12;i++){

            StepChartBean bean = new StepChartBean();
            // Month is zero-padded to match strftime output, so March becomes "2018-03".
            queryDataByMonth(bean,String.format("%d-%02d",calendar.get(Calendar.YEAR),
                    (calendar.get(Calendar.MONTH)+1)));
            if (i == 0) {
                bean.isChecked = true;
                bean.label = getString(R.string.current_month);
                setDetail(bean);
            } else if (i == 1) {
                bean.label = getString(R.string.last_month);
            } else {
                // Calendar.MONTH is 0-based, so monthArray[0] is the label for January.
                bean.label = monthArray[calendar.get(Calendar.MONTH)];
            }
            mStepList.add(0, bean);
            // Calendar handles the year change, so going back from January gives December of the
            // previous year.
            calendar.add(Calendar.MONTH, -1);

            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    /**
     * 是否在时间内
     */
    private boolean firstDayIn(String firstDate, Calendar startDay, Calendar endDay) {
        try {
            // Parses a yyyy-MM-dd string and tests it against both bounds inclusively, in
            // milliseconds. A parse failure prints the trace and returns false.
            long temp = dateFormat.parse(firstDate).getTime();
            if (temp >= startDay.getTimeInMillis() && temp <= endDay.getTimeInMillis()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置详情
     */
    private void setDetail(StepChartBean item) {
        // The title shows the selected bar's label, such as today or the current week.
        initTitleBar(item.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);
        if (curType == BY_DAY) {
            item_view4.setVisibility(View.INVISIBLE);
            item_view1.setValueText(String.valueOf(item.steps));
            item_view1.setTypeText(getString(R.string.step));
            item_view1.setUnitText("");

            // ContextUtil returns the number at index 0 and its unit at index 1.
            String[] values = ContextUtil.getDistanceValueUnit(getApplicationContext(),item.distances);
            item_view2.setValueText(values[0]);
            item_view2.setUnitText(values[1]);
            item_view2.setTypeText(getString(R.string.mileage));

            // Calories are divided by 1000 with integer division before being shown as kcal, so
            // 2500 shows as "2".
            item_view3.setValueText(String.format("%d", item.calories / 1000));
            item_view3.setTypeText(getString(R.string.calorie));
            item_view3.setUnitText(getString(R.string.kcal));
        } else {
            item_view4.setVisibility(View.VISIBLE);
            item_view1.setValueText(String.valueOf(item.avgStep));
            item_view1.setTypeText(getString(R.string.day_step));
            item_view1.setUnitText("");

            item_view2.setValueText(String.valueOf(item.steps));
            item_view2.setTypeText(getString(R.string.total_step));
            item_view2.setUnitText("");

            String[] values = ContextUtil.getDistanceValueUnit(getApplicationContext(),item.distances);
            item_view3.setValueText(values[0]);
            item_view3.setUnitText(values[1]);
            item_view3.setTypeText(getString(R.string.tatal_distance));

            item_view4.setValueText(String.format("%d", item.calories / 1000));
            item_view4.setTypeText(getString(R.string.tatal_calorie));
            item_view4.setUnitText(getString(R.string.kcal));
        }
    }

    /**
     * Binds mStepList in order and reads maxTarget and the checked flags, so every loader calls
     * notifyDataSetChanged after rebuilding the list.
     */
    class StepDetailAdapter extends RecyclerView.Adapter<StepDetailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_detail, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            StepChartBean item = mStepList.get(position);
            holder.tvDate.setText(item.label);
            // Bar weight is steps / maxTarget: 5000 against a maximum of 8000 gives 0.625, and the
            // largest bar gets 1. When maxTarget is 0, every bar gets weight 0.
            float weight = maxTarget > 0 ? (float) item.steps / maxTarget : 0f;
            holder.ivStep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,weight));
            if (item.isChecked) {
                holder.ivStep.setColorFilter(mCheckedColor);
                holder.tvDate.setTextColor(dateCheckedColor);
            } else {
                holder.ivStep.setColorFilter(mUnCheckedColor);
                holder.tvDate.setTextColor(dateunCheckedColor);
            }
            // A tap unchecks every bean, checks this one, refills the detail panel and rebinds all
            // rows so the colours update.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (StepChartBean b : mStepList) {
                        b.isChecked = false;
                    }
                    item.isChecked = true;
                    setDetail(item);
                    mAdapter.notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return mStepList.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate;
            ImageView ivStep;
            View layout;
            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.date_tv);
                ivStep = itemView.findViewById(R.id.step_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }
}
