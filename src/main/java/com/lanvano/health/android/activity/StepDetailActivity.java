/*
 * Shows one day's step details for the date passed in the launching intent's "date" extra.
 * initData reads that day's SportsRowItem rows, newest first, to fill the step, date and
 * distance/calorie text. initBarChart reads the same rows again and turns the cumulative step
 * counts into per-slot increments for the bar chart. Both depend on the date field, so onCreate
 * sets it before calling either.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.BarChart;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 步数详情
 */
public class StepDetailActivity extends BaseActivity {

    private TextView tvDate,tvStep,tvDistanceCalorie;
    private  BarChart mChart;
    private String date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_detail);
        initTitleBar(R.string.step);
        // The extra is used as the value for the "date=?" filter in both queries below.
        date = getIntent().getStringExtra("date");
        tvDate = findViewById(R.id.date_tv);
        tvStep = findViewById(R.id.step_tv);
        tvDistanceCalorie = findViewById(R.id.distance_calorie_tv);
        mChart = findViewById(R.id.chart);

        initData();
        initBarChart();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        List<SportsRowItem> list = DataSupport.where("date=?",date).order("timestamps desc").find(SportsRowItem.class);
        // Relies on at least one row for the date; after the descending timestamp sort, the first
        // row is the latest reading, and its cumulative step, distance and calorie values are
        // shown.
        SportsRowItem lastSports = list.get(0);
        tvStep.setText(String.valueOf(lastSports.getStep()));
        tvDate.setText(getDateString(lastSports.getDate()));
        String distance = ContextUtil.getDistanceString(getApplicationContext(),lastSports.getDistance());
        String cal;
        // Below 1000 the calorie value is shown as is with the cal string; otherwise it is divided
        // by 1000 with integer division, so 2500 shows as "2" with the kcal string.
        if (lastSports.getCalorie() < 1000) {
            cal = getString(R.string.calorie_cal, String.valueOf(lastSports.getCalorie()));
        } else {
            cal = getString(R.string.calorie_kcal,""+ lastSports.getCalorie() / 1000);
        }

        tvDistanceCalorie.setText(getString(R.string.distance_calorie, distance, cal));

    }

    /**
     * 获取显示文字
     * @param date，日期，格式：2018-12-19
     */
    private String getDateString(String date) {
        // Matches the stored date against today's and yesterday's date strings from DateUtils; any
        // other date is returned as stored.
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        return date;
    }

    /**
     * 初始化图表
     */
    private void initBarChart() {
        // This query has no order clause, and the differences below subtract each row's step count
        // from the previous row's, so they follow whatever order the rows come back in.
        List<SportsRowItem> list = DataSupport.where("date=?", date).find(SportsRowItem.class);
        int max = 0;
        int lastStep = 0;

        List<BarChart.DataItem> datas = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            SportsRowItem bean = list.get(i);
            // hour is timestamps / 60 with integer division, so 150 gives 2; value is the rise
            // since the previous row, so 3200 after 2500 gives 700, and the first row subtracts 0.
            BarChart.DataItem item = new BarChart.DataItem();
            // 将时间戳转换为小时
            item.hour = bean.getTimestamps() / 60;
            // 计算当前小时内步数。小时步数 = 当前时间的步数–上一时间的步数
            item.value = bean.getStep() - lastStep;
            item.color = getResources().getColor(R.color.color_buttons);
            // 找出最大的步数，作为最大条目的高度
            if(max < item.value){
                max = item.value;
            }
            datas.add(item);
            // Updated only after the item is added, so the next row's value is measured against
            // this row.
            lastStep = bean.getStep();
        }
        // 设置最大值
        mChart.setMaxYValue(max);
        mChart.setData(datas);
    }

}
