/*
 * Shows the sports sessions recorded for the connected bracelet on one day, with totals, a
 * progress ring and a list of sessions. onCreate wires the views and loads today's sessions. The
 * title-bar menu opens a calendar dialog, and picking a day reloads the screen through the same
 * getDataByDay. getDataByDay queries the database, refills mList and the totals, updates the
 * header views and notifies SportsAdapter, which binds each row from mList. mList is shared with
 * the adapter, so any change to it needs a notify call before the list is redrawn.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.mode.SportsMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvano.health.android.view.CircleProgressBar;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.ifit.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportsRecorderActivity2 extends BaseActivity {

    /**
     * Backing list for SportsAdapter; getDataByDay clears and refills it in place, so the adapter
     * keeps reading the same reference.
     */
    private List<SportsResultItem> mList = new ArrayList<>();
    private SportsAdapter adapter;

    private RecyclerView recyclerView;
    private CircleProgressBar progressBar;
    private TextView tvTotalDuration;
    private TextView tvTotalCalorie;
    private TextView tvTotalDistance;
    private TextView tvDistanceUint;
    private TextView tvDate;

    /**
     * Sums over the shown day's sessions, reset to zero on each reload; the duration sum is
     * formatted as seconds.
     */
    private int totalDistance;
    private int totalDuration;
    private int totalCalorie;
    /**
     * Labels indexed by a session's mode; loaded in onCreate before any row can be bound.
     */
    private String[] sportTypeArray;
    /**
     * Icons indexed by the same mode value as sportTypeArray; a mode at or past this array's
     * length gets no icon set.
     */
    private int[] sportIconArray = {R.mipmap.ic_sport_walk,R.mipmap.ic_sport_run,R.mipmap.ic_sport_biking,R.mipmap.ic_sport_climbing};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder2);
        initTitleBar(R.string.sports_history);
        ImageView menu = (ImageView) findViewById(R.id.menu_iv);
        menu.setImageResource(R.mipmap.stop_date_cn);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择日期
                showChoiceDateDailog();
            }
        });
        sportTypeArray = getResources().getStringArray(R.array.sport_type_array);
        tvTotalDuration = (TextView) findViewById(R.id.total_duration_tv);
        tvTotalCalorie = (TextView) findViewById(R.id.total_calorie_tv);
        tvTotalDistance = (TextView) findViewById(R.id.total_distance_tv);
        tvDistanceUint = (TextView) findViewById(R.id.distance_unit_tv);
        tvDate = (TextView) findViewById(R.id.date_tv);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.sports_recorder);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SportsAdapter());

        // Loads today's sessions; it must run after the views and adapter above are assigned,
        // since getDataByDay writes to them.
        getDataByDay(DateUtils.getSystemDataATime());
    }

    /**
     * Builds a new calendar dialog on each call. Picking a day reloads the screen and dismisses
     * the dialog, while tapping outside closes it without reloading.
     */
    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        CalendarView calendar_view = (CalendarView) view.findViewById(R.id.calendar_view);
        calendar_view.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
                // Zero-pads the picked parts into the same year-month-day text that getDataByDay
                // parses and compares with today's string.
                getDataByDay(String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth));
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    /**
     * Turns the date text into the first and last second of that day in local time, then reads the
     * current bracelet SN's rows whose startTime falls between them, newest first. If the text
     * cannot be parsed, only the date label changes and the previous list and totals stay on
     * screen.
     */
    private void getDataByDay(String todayTime) {
        if (todayTime.equals(DateUtils.getSystemDataATime())) {
            tvDate.setText(R.string.today_sport);
        } else {
            tvDate.setText(todayTime);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Bounds are epoch milliseconds passed to the query as strings; the end is
            // 23:59:59.000 of the same day.
            long start = sdf.parse(String.format("%s %02d:%02d:%02d", todayTime, 0, 0, 0)).getTime();
            long end = sdf.parse(String.format("%s %02d:%02d:%02d", todayTime, 23, 59, 59)).getTime();
            List<SportsResultItem> list = DataSupport.where("sn=? AND startTime>=? AND startTime<=?", WristbandProtocol.getBraceletSN(),
                    String.valueOf(start), String.valueOf(end)).order("startTime desc").find(SportsResultItem.class);
            // Clearing and zeroing happen before the empty check, so a day with no sessions shows
            // an empty list and zero totals instead of the previous day's.
            mList.clear();
            totalCalorie = 0;
            totalDistance = 0;
            totalDuration = 0;
            if (list != null && list.size() > 0) {
                mList.addAll(list);
                for (SportsResultItem item : list) {
                    totalDistance += item.getDistance();
                    totalDuration += item.getMinit();
                    totalCalorie += item.getCalorie();
                }
            }
            // Splits the summed seconds into hours, minutes and seconds: 3725 gives 3725/3600=1,
            // (3725%3600)/60=2 and 3725%60=5, shown as 01:02:05.
            tvTotalDuration.setText(String.format("%02d:%02d:%02d", totalDuration / 3600, (totalDuration % 3600) / 60, totalDuration % 60));
            // Integer division by 1000 drops the fraction, so a sum of 2500 shows as 2 and
            // anything under 1000 shows as 0.
            tvTotalCalorie.setText(String.valueOf(totalCalorie / 1000));

            //根据单位显示距离
            String[] values = ContextUtil.getDistanceValueUnit(SportsRecorderActivity2.this, totalDistance);
            // values[0] is the number and values[1] its unit text, both worked out by ContextUtil
            // from the summed distance.
            tvTotalDistance.setText(values[0]);
            tvDistanceUint.setText(values[1]);

            // The ring is full at 5400 of the same seconds used above, so a total of 2700 fills
            // half of it.
            progressBar.setMaxProgress(5400);
            progressBar.setProgress(totalDuration);
            // Rows are rebound only after mList has been refilled above.
            adapter.notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds mList to rows of item_sport_recorder2 and holds no data of its own.
     */
    class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.SportsHolder> {

        @Override
        public SportsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SportsHolder holder = new SportsHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sport_recorder2, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(SportsHolder holder, int position) {
            SportsResultItem item = mList.get(position);

            // getMode indexes the label array directly, while the icon below is guarded by the
            // icon array's length.
            holder.tvType.setText(sportTypeArray[item.getMode()]);
            if (item.getMode() < sportIconArray.length) {
                holder.ivIcon.setImageResource(sportIconArray[item.getMode()]);
            }
            // The per-session value is divided by 60 and truncated, so 125 shows as 2 followed by
            // the minute text.
            holder.tvDuration.setText((item.getMinit() / 60) + getString(R.string.minute));
            holder.tvAvgHeart.setText(String.valueOf(item.getAverageHeartRate()));
            holder.tvMaxHeart.setText(String.valueOf(item.getMaxHeartRate()));
            holder.tvDate.setText(DateUtils.getSystemDataATimeHMS(item.getStartTime()));
            // 判断运动类型：骑行只显示消耗热量
            if (item.getMode() == SportsMode.RIDING.ordinal()) {
                // 消耗热量
                holder.tvDistance.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie()/1000)));
                // Riding puts its calories in the distance slot and relabels that slot. The
                // calorie and speed slots are then blanked because a recycled holder would
                // otherwise keep text from an earlier non-riding row.
                holder.tvDisName.setText(R.string.use_calorie);
                holder.tvCalorie.setText("");
                holder.tvCalorieName.setText("");
                holder.tvSpeed.setText("");
                holder.tvSpeedName.setText("");
            } else {
                // 运动距离
                holder.tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), item.getDistance()));
                // Other modes fill all three slots, which also overwrites any blanks left by a
                // riding row bound to this holder earlier.
                holder.tvDisName.setText(R.string.sport_distance);
                // 运动消耗
                holder.tvCalorie.setText(getString(R.string.calorie_kcal, String.valueOf(item.getCalorie()/1000)));
                holder.tvCalorieName.setText(R.string.use_calorie);
                // 平均速度
                holder.tvSpeed.setText(ContextUtil.getSpeedValueUnit(mContext, item.getAverageSpeed()));
                holder.tvSpeedName.setText(R.string.avg_speed);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the layout
         * again.
         */
        class SportsHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvType;
            TextView tvDuration;
            TextView tvDistance;
            TextView tvCalorie;
            TextView tvMaxHeart;
            TextView tvAvgHeart;
            TextView tvDate;
            TextView tvSpeed;
            TextView tvDisName;
            TextView tvSpeedName;
            TextView tvCalorieName;
            View layout;

            public SportsHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.sport_icon_iv);
                tvDate = (TextView) itemView.findViewById(R.id.sport_date_tv);
                tvDuration = (TextView) itemView.findViewById(R.id.duration_tv);
                tvType = (TextView) itemView.findViewById(R.id.sport_type_tv);
                tvDistance = (TextView) itemView.findViewById(R.id.distance_tv);
                tvCalorie = (TextView) itemView.findViewById(R.id.calorie_tv);
                tvMaxHeart = (TextView) itemView.findViewById(R.id.max_heart_tv);
                tvAvgHeart = (TextView) itemView.findViewById(R.id.avg_heart_tv);
                tvSpeed = (TextView) itemView.findViewById(R.id.speed_tv);
                tvDisName = (TextView) itemView.findViewById(R.id.distance_name_tv);
                tvSpeedName = (TextView) itemView.findViewById(R.id.speed_name_tv);
                tvCalorieName = (TextView) itemView.findViewById(R.id.calorie_name_tv);
                layout = itemView.findViewById(R.id.item_layout);
            }
        }
    }
}
