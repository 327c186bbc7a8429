/*
 * Shows the run history for the paired wristband as a bar chart grouped by day, week, month or
 * year, with a list of the runs behind the selected bar. On each resume it fetches the history
 * from the server for the bracelet serial and upserts every record into the local LitePal table,
 * keyed by end time in millis. It then regroups the local rows into chart buckets. Binding the
 * checked bar calls setDetail, which fills the summary views and reloads the run list for that
 * bucket. The fetch, the grouping and both adapters share mChartList, mSportsList, maxTarget and
 * lastType, and all of them run through activity callbacks.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.RunningRowItem;
import com.lanvano.health.android.entity.SportsChartBean;
import com.lanvano.health.android.entity.SportsRecorderBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SportsRecorderActivity extends BaseActivity {
    private TextView tvDate;
    private TextView tvDistance;
    private TextView tvStep;
    private TextView tvCalorie;
    private TextView tvSportsTime;
    private TextView tvEmpty;
    private RecyclerView mChart;
    private RecyclerView mSportsRecorder;
    private RadioGroup mRadioGroup;
    /**
     * Step total that a full bar stands for. It starts at 8000 and only grows when getChartData
     * finds a bucket with more steps, and it is never lowered, so after switching tabs it keeps
     * the largest total seen so far.
     */
    private int maxTarget = 8000;

    /**
     * Id of the radio button whose grouping is shown. It starts at 0, so the first check() always
     * regroups. It also lets a server refresh regroup with the same tab, and onCheckedChanged
     * ignores reselecting it.
     */
    private int lastType;

    private ChartDetailAdapter mChartAdapter;

    private SportsAdapter mSportsAdapter;

    /**
     * One bucket per period, in order of each bucket's first run, because rows are read ascending
     * by end time. ChartDetailAdapter reads this list.
     */
    private ArrayList<SportsChartBean> mChartList = new ArrayList<>();
    /**
     * Runs of the selected bucket. setDetail refills it and SportsAdapter reads it.
     */
    private ArrayList<RunningRowItem> mSportsList = new ArrayList<>();

    private int mCheckedColor;
    private int mUnCheckedColor;

    private int dateCheckedColor;
    private int dateUnCheckedColor;
    /**
     * Parses the server's start and end strings using the device's default locale and time zone,
     * because none is given here.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String[] monthArray;
    private Locale language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder);
        setStatusBarHeight();

        // The locale is read once here. isChinese and the English check in SportsAdapter both use
        // this captured value.
        language = this.getResources().getConfiguration().locale;
        mCheckedColor = getResources().getColor(R.color.color_text_selected);
        mUnCheckedColor = Color.parseColor("#8fbaf0");
        monthArray = getResources().getStringArray(R.array.month_array);
        dateCheckedColor = getResources().getColor(R.color.color_text_selected);
        dateUnCheckedColor = getResources().getColor(R.color.color_text_unselected);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvDistance = (TextView) findViewById(R.id.distance_tv);
        tvStep = (TextView) findViewById(R.id.total_step_tv);
        tvCalorie = (TextView) findViewById(R.id.total_calorie_tv);
        tvSportsTime = (TextView) findViewById(R.id.total_time_tv);
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapters must exist before check() below, because getChartData only marks and
        // notifies when mChartAdapter is non-null.
        initListView();
        mRadioGroup = (RadioGroup) findViewById(R.id.moments_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (lastType == checkedId) return;
                getChartData(checkedId);
            }
        });

        // Checking the day button fires the listener (lastType is still 0), so the day chart is
        // built from the local table before any network reply arrives.
        mRadioGroup.check(R.id.day_rbtn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so runs synced or uploaded while away show up.
        qrySportResultHis();
    }

    private void qrySportResultHis() {
        String sn = WristbandProtocol.getBraceletSN();
        // Without a bracelet serial nothing is fetched. getChartData also shows nothing in that
        // case, since it needs the same serial.
        if (TextUtils.isEmpty(sn)) return;
        NetWorkManager.getInstance().qrySportResultHis(sn, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && (data instanceof String)) {
                    try {
                        JSONObject jo = new JSONObject((String) data);
                        int retCode = jo.getInt("retCode");
                        if (retCode == 0) {
                            String responseData = jo.optString("data");
                            // An empty or two-character payload such as "[]" means no records, so
                            // the current chart is left untouched.
                            if (TextUtils.isEmpty(responseData) || responseData.length() <= 2)
                                return;
                            Gson mGson = new Gson();
                            List<SportsRecorderBean> mList = mGson.fromJson(responseData, new TypeToken<List<SportsRecorderBean>>() {
                            }.getType());
                            if (mList != null && mList.size() > 0) {
                                saveOrUpdate(mList);
                                // Regroups with the tab already shown, so newly saved rows appear
                                // in the same grouping.
                                getChartData(lastType);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored and the chart keeps showing local data.
            @Override
            public void onFail(ServerError err) {

            }
        });
    }

    /**
     * Maps each server record to a RunningRowItem and saves it. A record whose start or end time
     * fails to parse is skipped, and the rest are still saved.
     */
    private void saveOrUpdate(List<SportsRecorderBean> list) {
        for (SportsRecorderBean sportsBean : list) {
            try {
                Date startTime = dateFormat.parse(sportsBean.startTime);
                Date endTime = dateFormat.parse(sportsBean.endTime);
                // Calendar fields come from the end time, so a run that crosses midnight is filed
                // under the day it ended.
                Calendar cal = Calendar.getInstance();
                cal.setTime(endTime);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);

                // Minutes since midnight of the end time, e.g. 18:45 gives 18*60+45 = 1125.
                // SportsAdapter turns this back into "18:45".
                int timestamps = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

                RunningRowItem dbItem = new RunningRowItem();
                dbItem.setTimestamps(timestamps);
                dbItem.setSportsTime(ContextUtil.toInt(sportsBean.sportMinit));
                dbItem.setCalorie(ContextUtil.toInt(sportsBean.calorie));
                dbItem.setStep(ContextUtil.toInt(sportsBean.step));
                dbItem.setStepPerDis(sportsBean.stepPerDis);
                dbItem.setStepRate(ContextUtil.toInt(sportsBean.stepRate));
                dbItem.setDistance(ContextUtil.toInt(sportsBean.distance));
                dbItem.setSportsStartMillis(startTime.getTime());
                dbItem.setSportsEndMillis(endTime.getTime());
                dbItem.setWeekOfYear(weekOfYear);
                dbItem.setDay(day);
                dbItem.setMonth(month);
                dbItem.setYear(year);
                dbItem.setAverageHeartRate(ContextUtil.toInt(sportsBean.averageHeartRate));
                dbItem.setAveragePace(sportsBean.averagePace);
                dbItem.setAverageSpeed(ContextUtil.toInt(sportsBean.averageSpeed));
                dbItem.setMaxSpeed(ContextUtil.toInt(sportsBean.maxSpeed));
                dbItem.setMaxHeartRate(ContextUtil.toInt(sportsBean.maxHeartRate));
                dbItem.setSn(sportsBean.sn);
                dbItem.setSportsType(ContextUtil.toInt(sportsBean.type));
                dbItem.setStravaStatus(ContextUtil.toInt(sportsBean.stravaStatus));
                // Upsert on end millis: a row with the same end time is updated instead of
                // duplicated, so refetching the same history does not grow the table.
                dbItem.saveOrUpdate("sportsendmillis=?", String.valueOf(dbItem.getSportsEndMillis()));

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds mChartList from every local row, read oldest first. Rows whose serial differs from
     * the current bracelet are dropped. Each remaining row is merged into an existing bucket found
     * by indexOf, which uses SportsChartBean's equals on the fields set below, or it starts a new
     * bucket.
     */
    private void getChartData(int checkedId) {
        String sn = WristbandProtocol.getBraceletSN();
        if (TextUtils.isEmpty(sn)) return;
        // lastType is only updated once a serial exists, so a later call can still retry the same
        // tab.
        lastType = checkedId;
        mChartList.clear();
        List<RunningRowItem> list = DataSupport.order("sportsEndMillis asc").find(RunningRowItem.class);
        // Maps the radio id to a bucket type: 0 day, 1 week, 2 month, 3 year. Any other id falls
        // back to day.
        int type = 0;
        if (checkedId == R.id.day_rbtn) {
            type = 0;
        } else if (checkedId == R.id.week_rbtn) {
            type = 1;
        } else if (checkedId == R.id.month_rbtn) {
            type = 2;
        } else if (checkedId == R.id.year_rbtn) {
            type = 3;
        }
        for (RunningRowItem item : list) {
            if (!sn.equals(item.getSn())) {
                DebugLogger.d(TAG, "sn error!!!!!");
                continue;
            }
            SportsChartBean chartBean = new SportsChartBean();
            chartBean.type = type;
            chartBean.year = item.getYear();
            chartBean.month = item.getMonth();
            chartBean.day = item.getDay();
            chartBean.weekOfYear = item.getWeekOfYear();

            int index = mChartList.indexOf(chartBean);
            if (index >= 0) {
                chartBean = mChartList.get(index);
                chartBean.totalStep += item.getStep();
                chartBean.totalCalorie += item.getCalorie();
                chartBean.totalDistance += item.getDistance();
                chartBean.totalSportsTime += item.getSportsTime();
                // Rows arrive in ascending order, so endTime ends up at the bucket's last run
                // while startTime keeps its first.
                chartBean.endTime = item.getSportsEndMillis();
                // A week label becomes first day~latest day. For example "3/4" becomes "3/4~3/6",
                // and then "3/4~3/8": the old part after "~" is cut off before the new day is
                // added.
                if (type == 1) {
                    String curLabel = String.format("%d/%d", item.getMonth(), item.getDay());
                    if (!chartBean.label.contains(curLabel)) {
                        if (chartBean.label.contains("~")) {
                            chartBean.label = chartBean.label.substring(0, chartBean.label.indexOf("~"));
                        }
                        chartBean.label += String.format("~%s", curLabel);
                    }
                }
            } else {
                // Start and end are both the first run's end time. If no later run joins the
                // bucket, the two stay equal and setDetail queries that single run.
                chartBean.startTime = item.getSportsEndMillis();
                chartBean.endTime = item.getSportsEndMillis();
                chartBean.totalStep = item.getStep();
                chartBean.totalCalorie = item.getCalorie();
                chartBean.totalDistance = (int) item.getDistance();
                chartBean.totalSportsTime = item.getSportsTime();

                if (type == 0) {
                    chartBean.label = String.format("%d/%d", item.getMonth(), item.getDay());
                    // Non-Chinese locales show the month name from monthArray at index month-1.
                    // Chinese shows the month number, formatted with the day through
                    // R.string.mmdd.
                    chartBean.date = getString(R.string.mmdd, isChinese() ? String.valueOf(item.getMonth()) : monthArray[item.getMonth() - 1], String.valueOf(item.getDay()));
                } else if (type == 1) {
                    chartBean.label = String.format("%d/%d", item.getMonth(), item.getDay());
                    chartBean.date = getString(R.string.mmdd, isChinese() ? String.valueOf(item.getMonth()) : monthArray[item.getMonth() - 1], String.valueOf(item.getDay()));
                } else if (type == 2) {
                    chartBean.label = monthArray[item.getMonth() - 1];
                    chartBean.date = chartBean.label;
                } else if (type == 3) {
                    // The year label gets a localized year suffix only in Chinese, e.g. 2023 plus
                    // that suffix, and just the number otherwise.
                    chartBean.label = String.format("%d%s", item.getYear(), (isChinese() ? getString(R.string.dp_year) : ""));
                    chartBean.date = chartBean.label;
                }
                mChartList.add(chartBean);
            }

            // Keeps maxTarget at least as large as every bucket total, so each bar's weight stays
            // at or below 1.
            if (maxTarget < chartBean.totalStep) {
                maxTarget = chartBean.totalStep;
            }
        }
        if (mChartAdapter != null) {
            // The newest bucket is marked checked. Its bind then calls setDetail, so the panel
            // opens on the latest period.
            if (mChartList.size() > 0) {
                mChartList.get(mChartList.size() - 1).isChecked = true;
            }
            mChartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares only the language code, so any Chinese-language locale counts regardless of region.
     */
    private boolean isChinese() {
        return language.getLanguage().equals(Locale.CHINA.getLanguage());
    }

    private void initListView() {
        mChart = (RecyclerView) findViewById(R.id.chart);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mChart.setLayoutManager(manager);
        mChartAdapter = new ChartDetailAdapter();
        mChart.setAdapter(mChartAdapter);
        mChart.scrollToPosition(mChartList.size() - 1);

        mSportsRecorder = (RecyclerView) findViewById(R.id.sports_recorder);
        LinearLayoutManager detailManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mSportsRecorder.setLayoutManager(detailManager);
        mSportsAdapter = new SportsAdapter();
        mSportsRecorder.setAdapter(mSportsAdapter);
    }

    /**
     * Closes the progress dialog and opens SyncStravaActivity. Used when the server answers 1101,
     * and when a row's Strava status is 2.
     */
    private void bandStrava() {
        DialogUtil.closeProgress();
        Intent intent = new Intent(SportsRecorderActivity.this, SyncStravaActivity.class);
        startActivity(intent);

    }

    /**
     * Asks the server to upload the user's results to Strava. Code 0 refetches the history so the
     * stored Strava statuses refresh, and code 1101 goes to the link screen. Every other outcome
     * closes the progress dialog, and all except onFail also show the sync error toast.
     */
    private void upResultToStava() {
        NetWorkManager.getInstance().upResultToStava(UserBean.getInstance().userid, "1", new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && (data instanceof String)) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) data);
                        int retCode = jsonObject.getInt("retCode");
                        if (retCode == 0) {
                            qrySportResultHis();
                        } else if (retCode == 1101) {
                            bandStrava();
                        } else {
                            ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
                            DialogUtil.closeProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
                        DialogUtil.closeProgress();
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.sync_error);
                    DialogUtil.closeProgress();
                }

            }

            @Override
            public void onFail(ServerError err) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Fills the summary views for one bucket and reloads its runs into the list below the chart.
     */
    private void setDetail(SportsChartBean item) {
        tvDate.setText(String.format("%s,%s", item.date, getString(R.string.hiking_distance)));
        tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), item.totalDistance));
        // Integer division by 1000: a total of 2500 shows "2", and anything below 1000 shows "0".
        if(item.totalCalorie<1000){
            tvCalorie.setText(getString(R.string.calorie_kcal, "0"));
        }else {
            tvCalorie.setText(getString(R.string.calorie_kcal, "" + item.totalCalorie / 1000));

        }
        tvStep.setText(String.valueOf(item.totalStep));
        // The total is split as seconds, e.g. 3725 gives 01:02:05.
        tvSportsTime.setText(String.format("%02d:%02d:%02d", item.totalSportsTime / 3600, (item.totalSportsTime % 3600) / 60, (item.totalSportsTime % 3600) % 60));

        List<RunningRowItem> list;
        // A multi-run bucket loads every run between its first and last end time inclusive, newest
        // first. A single-run bucket matches its one end time exactly.
        if (item.startTime != item.endTime) {
            list = DataSupport.order("sportsendmillis desc").where("sportsEndMillis>=? AND sportsEndMillis<=?", String.valueOf(item.startTime), String.valueOf(item.endTime)).find(RunningRowItem.class);
        } else {
            list = DataSupport.where("sportsEndMillis=?", String.valueOf(item.startTime)).find(RunningRowItem.class);
        }
        mSportsList.clear();
        mSportsList.addAll(list);
        // The empty-state text is hidden once runs are found, and this method never shows it
        // again.
        if (list.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
        }
        if (mSportsAdapter != null) {
            mSportsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Lists the runs in mSportsList, one row each, with their time, duration, distance, calories,
     * steps and a Strava button.
     */
    class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportsHolder> {

        @Override
        public SportsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SportsHolder holder = new SportsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sport_recorder, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final SportsHolder holder, int position) {
            final RunningRowItem item = mSportsList.get(position);
            // The stored minute count is split back into hours and minutes, followed by the
            // running label.
            holder.tvDate.setText(String.format("%02d:%02d %s", item.getTimestamps() / 60, item.getTimestamps() % 60,getString(R.string.running)));
            // Sports time uses the same seconds split as the summary panel.
            holder.tvTime.setText(String.format("%02d:%02d:%02d", item.getSportsTime() / 3600, (item.getSportsTime() % 3600) / 60, (item.getSportsTime() % 3600) % 60));
            holder.tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), (int) item.getDistance()));
			if(item.getCalorie()<1000){
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, "0"));
            }else {
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, "" + item.getCalorie() / 1000));

            }
            holder.tvStep.setText(String.valueOf(item.getStep()));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens SportsTrackActivity with that run passed as the
                    // "RunningRowItem" extra.
                    startActivity(new Intent(SportsRecorderActivity.this, SportsTrackActivity.class).putExtra("RunningRowItem", item));
                }
            });
            // The Strava button is handled only for English. In other languages its visibility is
            // left as the layout or a recycled row set it.
            if(language.getLanguage().equals(Locale.ENGLISH.getLanguage())){
                // Status 0 starts an upload with a progress dialog, status 2 opens the link
                // screen, and any other value hides the button.
                if (item.getStravaStatus() == 0) {
                    holder.tvSyncStrava.setVisibility(View.VISIBLE);
                    holder.tvSyncStrava.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.showProgress(SportsRecorderActivity.this, R.string.sync_to_strava);
                            upResultToStava();
                        }
                    });
                } else if (item.getStravaStatus() == 2) {
                    holder.tvSyncStrava.setVisibility(View.VISIBLE);
                    holder.tvSyncStrava.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            bandStrava();

                        }
                    });
                } else {
                    holder.tvSyncStrava.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public int getItemCount() {
            return mSportsList.size();
        }

        /**
         * Caches the row's views so binding does not look them up again.
         */
        class SportsHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvDate;
            TextView tvStep;
            TextView tvTime;
            TextView tvDistance;
            TextView tvCalorie;
            TextView tvSyncStrava;
            View layout;

            public SportsHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.icon_iv);
                tvDate = (TextView) itemView.findViewById(R.id.date_tv);
                tvStep = (TextView) itemView.findViewById(R.id.sport_step_tv);
                tvTime = (TextView) itemView.findViewById(R.id.sport_time_tv);
                tvDistance = (TextView) itemView.findViewById(R.id.distance_tv);
                tvCalorie = (TextView) itemView.findViewById(R.id.sport_calorie_tv);
                tvSyncStrava = (TextView) itemView.findViewById(R.id.sync_strava_tv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }


    /**
     * Draws one bar per bucket in mChartList. The checked bar is tinted and drives the summary
     * panel.
     */
    class ChartDetailAdapter extends RecyclerView.Adapter<ChartDetailAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_detail, parent, false));
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final SportsChartBean item = mChartList.get(position);
            holder.tvDate.setText(item.label);
            // The bar's layout weight is its share of maxTarget, e.g. 4000 steps against 8000
            // gives 0.5.
            float weight = (float) item.totalStep / maxTarget;
            holder.ivStep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            if (item.isChecked) {
                holder.ivStep.setColorFilter(mCheckedColor);
                holder.tvDate.setTextColor(dateCheckedColor);
                // setDetail runs whenever the checked bar is bound, so each chart refresh that
                // binds it also reloads the panel and run list.
                setDetail(item);
            } else {
                holder.ivStep.setColorFilter(mUnCheckedColor);
                holder.tvDate.setTextColor(dateUnCheckedColor);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one bar is checked at a time: every flag is cleared, this one is set,
                    // and the full refresh rebinds it, which calls setDetail.
                    for (SportsChartBean bean : mChartList) {
                        bean.isChecked = false;
                    }
                    item.isChecked = true;
                    mChartAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mChartList.size();
        }

        /**
         * Holds the bar's label, image and clickable container.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate;
            ImageView ivStep;
            View layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvDate = (TextView) itemView.findViewById(R.id.date_tv);
                ivStep = (ImageView) itemView.findViewById(R.id.step_iv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }

    }


}
