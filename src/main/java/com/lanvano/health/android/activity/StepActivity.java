/*
 * Shows step history: a summary of the most recent sports record, a bar chart of that record's day
 * split into per-reading step gains, and a list of days grouped under weekly headers. onCreate
 * fills mList through initData before attaching SportsAdapter, then draws the chart with
 * initBarChart, which also reveals the menu icon leading to the ranking screen. Tapping a day row
 * opens its detail screen by date, while header rows ignore taps. getDateString and getWeekString
 * turn stored dates into today, yesterday, this-week or last-week labels, or into formatted dates
 * and ranges.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.BarChart;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StepActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    private ImageView ivMenu;
    private BarChart mBarChart;
    private com.github.mikephil.charting.charts.BarChart mChart;
    private TextView tvDate;
    private TextView tvStep;
    private TextView tvCal;
    private TextView tvDistance;
    /**
     * Summary block, hidden by initData when no sports record exists; tvEmpty is shown in its
     * place.
     */
    private View llStepData;
    private View tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        initTitleBar(R.string.step);
        ivMenu = (ImageView)findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);

        mListview = (ListView)findViewById(R.id.mListview);
        tvDate = (TextView)findViewById(R.id.date_tv);
        tvStep = (TextView)findViewById(R.id.step_tv);
        tvCal = (TextView)findViewById(R.id.cal_tv);
        tvDistance = (TextView)findViewById(R.id.distance_tv);
        mBarChart = (BarChart) findViewById(R.id.chart);
        llStepData = findViewById(R.id.step_data_ll);
        tvEmpty = findViewById(R.id.empty_tv);

        // Must run before the adapter is attached, so mList already holds every header and day
        // row.
        initData();

        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast holds because the adapter's getItem returns mList entries.
                SportsItem item = (SportsItem) adapterView.getItemAtPosition(i);
                // A header row stands for a whole week, so only day rows open a detail screen,
                // keyed by their date string.
                if(!item.isHead) {
                    startActivity(new Intent(StepActivity.this, StepDetailActivity.class).putExtra("date", item.date));
                }
            }
        });

        //柱状图
        initBarChart();
    }



    /**
     * Draws the latest recorded day as bars. Each stored reading is cumulative, so a bar is the
     * difference from the previous reading, taken in the order the query returns. For readings
     * 100, 250 and 400 the bars are 100, 150 and 150, and max becomes 150. With no sports record
     * at all it returns before the menu icon is made visible.
     */
    private void initBarChart() {
        SportsRowItem lastSports = DataSupport.findLast(SportsRowItem.class);
        if (lastSports == null) return;

        ivMenu.setVisibility(View.VISIBLE);

        List<SportsRowItem> list = DataSupport.where("date=?", lastSports.getDate()).find(SportsRowItem.class);
        int max=0,lastStep=0;
        List<BarChart.DataItem> datas = new ArrayList<>();
        for(int i = 0 ; i < list.size() ; i++) {
            SportsRowItem bean = list.get(i);
            BarChart.DataItem item = new BarChart.DataItem();
            // Dividing the minute count by 60 gives the hour slot, so 135 lands in hour 2.
            item.hour = bean.getTimestamps() / 60;
            item.value = bean.getStep() - lastStep;
            item.color = getResources().getColor(R.color.color_blue);
            if(max < item.value) {
                max = item.value;
            }
            datas.add(item);

            lastStep= bean.getStep();
        }

        // The largest gain sets the chart's top, so the tallest bar fits.
        mBarChart.setMaxYValue(max);
        mBarChart.setData(datas);
    }


    /**
     * Feeds mList to the ListView with two row kinds, chosen by isHead; each call inflates a new
     * row view.
     */
    class SportsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SportsItem getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SportsItem item = getItem(i);

            // Header rows show the week label from getWeekString and the week's summed steps.
            if(item.isHead) {
                View headView = getLayoutInflater().inflate(R.layout.item_step_head, null);
                TextView week_tv = (TextView) headView.findViewById(R.id.week_tv);
                week_tv.setText(getWeekString(item));
                TextView step_tv = (TextView) headView.findViewById(R.id.step_tv);
                step_tv.setText(String.valueOf(item.step));
                return headView;
            } else {
                // Day rows show today, yesterday or a formatted date, plus that day's steps.
                View contentView = getLayoutInflater().inflate(R.layout.item_step_content, null);
                TextView date_tv = (TextView) contentView.findViewById(R.id.date_tv);
                date_tv.setText(getDateString(item.date));
                TextView step_tv = (TextView) contentView.findViewById(R.id.step_tv);
                step_tv.setText(String.valueOf(item.step));
                return contentView;
            }
        }
    }

    /**
     * Fills the summary from the last stored sports record, then builds mList from all step rows
     * sorted by date descending. A new header starts whenever the year or week differs from the
     * first day of the current header, so each week's days must arrive next to each other; a week
     * seen again later gets a second header. Each day row is added right after its header is
     * handled, which gives the order header, days, header, days.
     */
    private void initData() {
        SportsRowItem lastSports = DataSupport.findLast(SportsRowItem.class);
        // With no sports record the method returns before reading step rows, so mList stays empty
        // and the list shows nothing.
        if(lastSports == null){
            llStepData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        tvStep.setText(String.valueOf(lastSports.getStep()));
        tvDate.setText(getDateString(lastSports.getDate()));
        String m = ContextUtil.getDistanceString(getApplicationContext(), lastSports.getDistance());
        String cal ;
        // Calories are shown divided by 1000 and truncated: under 1000 shows 0, and 2500 shows 2.
        if(lastSports.getCalorie() < 1000){
            cal = getString(R.string.calorie_kcal, "0");
        } else {
            cal = getString(R.string.calorie_kcal, String.valueOf(lastSports.getCalorie()/1000));
        }
        tvCal.setText(cal);
        tvDistance.setText(m);

        List<StepRowItem> list = DataSupport.order("date desc").find(StepRowItem.class);
        SportsItem headItem = null;
        StepRowItem lastItem = null;
        for(StepRowItem item : list) {
            if(lastItem == null || lastItem.getYear() != item.getYear()
                    || lastItem.getWeekOfYear() != item.getWeekOfYear()){
                // lastItem only moves when a header starts, so each row is compared with the
                // week's first and newest day.
                lastItem = item;
                headItem = new SportsItem();
                headItem.date = item.getDate();
                headItem.week = item.getWeekOfYear();
                headItem.step = item.getStep();
                headItem.year = item.getYear();
                headItem.month = item.getMonth();
                headItem.day = item.getDay();
                // The end of the range starts equal to the first day, so a one-day week shows the
                // same day on both sides.
                headItem.emonth = item.getMonth();
                headItem.eday = item.getDay();
                headItem.isHead = true;
                mList.add(headItem);
            }else{
                // Because of the descending order, later rows are older. The end fields therefore
                // finish at the week's oldest day, while month and day keep the newest.
                headItem.step += item.getStep();
                // eyear is written only here, so a header covering a single day keeps eyear at 0.
                headItem.eyear = item.getYear();
                headItem.emonth = item.getMonth();
                headItem.eday = item.getDay();
            }
            SportsItem dateItem = new SportsItem();
            dateItem.date = item.getDate();
            dateItem.step = item.getStep();
            dateItem.week = item.getWeekOfYear();
            dateItem.year = item.getYear();
            dateItem.month = item.getMonth();
            dateItem.day = item.getDay();
            mList.add(dateItem);
        }
    }

    /**
     * Filled once by initData and read by SportsAdapter.
     */
    private List<SportsItem> mList = new ArrayList<>();

    /**
     * One list row. For a header, step is the week's total and the e fields hold the other end of
     * the date range; for a day row the e fields stay 0.
     */
    public static class SportsItem{
        public String date;
        public int step;
        public int year;
        public int month;
        public int day;
        public int week;
        public boolean isHead;
        public int eyear;
        public int emonth;
        public int eday;
    }

    @Override
    public void onClick(View view) {
        // Only the menu icon is registered with this listener, and it opens the ranking screen.
        if(view.getId() == R.id.menu_iv ){
            startActivity(new Intent(this, StepRankingActivity.class));
        }
    }


    //-------------------图表相关


    private void initChart() {
        // Sets up mChart for dragging without scaling, with no grid, legend, right axis or
        // left-axis labels, a left axis starting at 0, and x labels at the bottom with none
        // skipped.
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");

        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleMinima(1f, 1f);
        mChart.setDrawValueAboveBar(true);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setPinchZoom(true);

        mChart.getPaint(Chart.PAINT_INFO).setColor(getResources().getColor(R.color.color_subtitle));
        mChart.getPaint(Chart.PAINT_INFO).setTextSize(Utils.convertDpToPixel(16f));
        mChart.setNoDataText(getString(R.string.dont_have_data));

        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setDrawGridLines(false);

        mChart.getLegend().setEnabled(false);

        mChart.getAxisLeft().setAxisMinValue(0);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisLeft().setDrawLabels(false);

        mChart.getXAxis().setTextColor(getResources().getColor(R.color.color_subtitle));//设置Xvalue字颜色
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setLabelsToSkip(0);//量设置一屏幕有多少个lable，setLabelsToSkip值越小label越多

    }

    /**
     * Builds the same per-reading step gains as initBarChart for mChart, labelling each bar with
     * the reading's minute count as HH:mm, so 135 becomes 02:15.
     */
    private void setChartData() {

        SportsRowItem lastSports = DataSupport.findLast(SportsRowItem.class);
        if(lastSports == null) return;

        List<SportsRowItem> list = DataSupport.where("date=?", lastSports.getDate()).find(SportsRowItem.class);
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        ArrayList<String> xValues = new ArrayList<String>();
        int lastStep = 0;
        for(int i = 0 ; i < list.size() ; i++ ) {
            SportsRowItem bean = list.get(i);
            xValues.add(String.format("%02d:%02d", bean.getTimestamps() / 60, bean.getTimestamps() % 60));
            yValues.add(new BarEntry(new float[]{bean.getStep() - lastStep}, i));
            lastStep = bean.getStep();
        }

        // Pads to seven bars with blank labels and zero values, so a day with few readings still
        // gets seven slots; with 3 readings, x indices 3 to 6 are added.
        int size = xValues.size();
        if(size < 7) {
            for(int i = 0  ; i < 7 - size ;  i++ ) {
                xValues.add("");
                yValues.add(new BarEntry(new float[] { 0 }, size + i));
            }
        }
        // create a dataset and give it a type
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            // An existing data set is found by its label, ignoring case, and its values are
            // replaced instead of building a new BarData.
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByLabel("y_value", true);
            set1.setYVals(yValues);
            mChart.getData().setXVals(xValues);
        } else {
            BarDataSet set1 = new BarDataSet(yValues, "y_value");
            set1.setColors(new int[]{getResources().getColor(R.color.color_blue)});

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(xValues, dataSets);
            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    // Zero bars, including the padding, show no value text.
                    if (v > 0) {
                        return String.valueOf((int)v);
                    } else {
                        return "";
                    }
                }
            });

            data.setValueTextSize(12f);
            data.setHighlightEnabled(false);
            data.setValueTextColor(getResources().getColor(R.color.color_subtitle));
            mChart.setData(data);
        }


        // Data and chart are both notified before invalidate, so the chart recomputes its ranges
        // for the new values before it redraws.
        mChart.getData().notifyDataChanged();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }

    /**
     * Returns the today or yesterday label when the string equals DateUtils' current or previous
     * date text. Otherwise the string needs at least three dash-separated parts, and fewer give an
     * empty string.
     */
    private String getDateString(String date) {
        if(date.equals(DateUtils.getSystemDataATime())){
            return getResources().getString(R.string.today);
        } else if(date.equals(DateUtils.getYestedayTime())){
            return getResources().getString(R.string.yesterday);
        }
        String[] arr = date.split("-");
        if(arr == null || arr.length < 3){
            return "";
        }
        return getResources().getString(R.string.yyyymmdd, arr[0], arr[1], arr[2]);
    }

    /**
     * Checks the item's year and week against the current week, then one week back. Calendar.add
     * adjusts the year as well, so the last week of the previous year still matches as last week.
     * Any other week shows the month and day of both ends of its range.
     */
    private String getWeekString(SportsItem item) {
        Calendar calendar = Calendar.getInstance();
        if(calendar.get(Calendar.YEAR) == item.year && calendar.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.current_week);
        }
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        if(calendar.get(Calendar.YEAR) == item.year && calendar.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.last_week);
        }
        return getResources().getString(R.string.mmdd_to_mmdd,
                String.format("%02d",item.month), String.format("%02d",item.day),
                String.format("%02d",item.emonth), String.format("%02d",item.eday));
    }
}
