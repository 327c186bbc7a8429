/*
 * Shows today's sport activity for the current user from the LitePal database. It has a summary of
 * session count, calories and duration, and a list with one row per sport type that the device
 * config map enables. Each row holds the latest record of that type for today, or an empty
 * placeholder when there is none. A swipe asks the bracelet to sync sport data, and an
 * ACTION_UPDATE_SPORT broadcast makes setupView re-read the database and rebuild the list. Tapping
 * a row opens SportDetailActivity with the record id. The receiver is registered in onCreate and
 * must be unregistered in onDestroy.
 */
package com.lanvano.health.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.entity.SportsType;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.initLocalData;
import com.lanvano.health.android.view.SpacesItemDecoration;
import com.lanvofen.ifit.android.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Acts as its own swipe-refresh listener and as the row click listener of the list adapter.
 */
public class SportActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    TextView tvSportCount;
    TextView tvCalorie;
    TextView tvHour;
    TextView tvMinute;
    RecyclerView mRecyclerView;

    private CommonAdapter<SportsOverDataItem> mAdapter;
    /**
     * Backing list shared with mAdapter: setupView clears and refills it in place, and onItemClick
     * indexes it by adapter position, so both must see the same instance.
     */
    private List<SportsOverDataItem> mList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        setStatusBarHeight();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.lanvofen.ACTION_UPDATE_SPORT");
        // registerReceiver without a handler delivers onReceive on the main thread, so it cannot
        // run until onCreate has finished assigning the views that setupView touches.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.android.lanvofen.ACTION_UPDATE_SPORT".equals(action)){
                    setupView();
                }
            }
        };
        registerReceiver(mReceiver, filter);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_view);
        tvSportCount = (TextView)findViewById(R.id.tv_sport_count);
        tvCalorie = (TextView)findViewById(R.id.tv_calorie);
        tvHour = (TextView)findViewById(R.id.tv_hour);
        tvMinute = (TextView)findViewById(R.id.tv_minute);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        refreshLayout.setColorSchemeResources(R.color.theme);
        refreshLayout.setOnRefreshListener(this);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // When no software info is available, the list keeps the visibility set in the layout; a
        // device sequence of 0xCF hides the list while the summary still shows.
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (softwareInfo != null){
            DebugLogger.d("SportDetailActivity", "项目编号：" + softwareInfo.getDeviceSeq());

            if (softwareInfo.getDeviceSeq() == 0xCF){ // 该设备不显示运动列表
                mRecyclerView.setVisibility(View.GONE);
            }else {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Each row shows the sport name, icon and time; the value column depends on the sport
        // type.
        mAdapter = new CommonAdapter<SportsOverDataItem>(this, R.layout.item_recycler_main_sport, mList) {
            @Override
            protected void convert(ViewHolder holder, SportsOverDataItem sportsOverDataItem, int position) {
                SportsType sportsType = SportsType.getSportsType(sportsOverDataItem.getSportType());
                holder.setText(R.id.tv_sport_name, getString(sportsType.getNameId()));
                holder.setImageResource(R.id.iv_sport_icon, sportsType.getIconId());
                holder.setText(R.id.tv_sport_time, TimeUtils.getSportDateTime(sportsOverDataItem.getTimestamps()));

                String value;
                switch (sportsType){
                    // These four types show duration, split from seconds: 5430 s gives 5430/3600 =
                    // 1 hour and (5430%3600)/60 = 30 minutes.
                    case ROPE_SKIPPING: // 跳绳
                    case BOXING: // 拳击
                    case DUMBBELLS: // 哑铃
                    case CYCLING: // 骑行
                        value = getString(R.string.hour_minute_v, sportsOverDataItem.getSportTime() / 3600, (sportsOverDataItem.getSportTime() % 3600) / 60);
                        break;
                    default:
                        // Other types show distance, divided by 1000 as a float, e.g. 2500 becomes
                        // 2.5 before formatting.
                        value = getString(R.string.distance_km_v, ContextUtil.getXiaoshu2String(sportsOverDataItem.getTotalDistance() / 1000f));
                        break;
                }
                holder.setText(R.id.tv_sport_value, value);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Local data is drawn at once, then the device is asked for newer data, which comes back
        // through the broadcast receiver.
        setupView();
        refreshData();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Asks the bracelet to sync sport data when a command sender exists. Whether it exists or not,
     * a 3-second timer stops the spinner, so the refresh indicator never spins longer than that
     * even if no broadcast arrives.
     */
    public void refreshData(){
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().synSportData((byte) 2);
        }

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLogger.d(TAG, "getCmdSender is null");
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 3000L);
    }

    /**
     * The three queries share one filter: today's date string, sport type not 0, and the current
     * user id. The date string is returned so setupView can reuse it for the per-type lookups.
     * Calories are shown as calories/1000 with integer division (253400 gives 253). The duration
     * in seconds is split into hours and minutes (3720 gives 1 and 2).
     */
    private String initView() {
        DebugLogger.d("SportActivity", "sport setupView: ");
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        String time = DateUtils.getSystemDataATime();

        // 设置运动次数
        int sum = DataSupport.where("date=? and sporttype != ? and userid = ?", time, String.valueOf(0), UserBean.getInstance().userid).count(SportsOverDataItem.class);
        tvSportCount.setText(getString(R.string.sport_count_v, sum));

        // 设置卡路里值
        int calorie = DataSupport.where("date=? and sporttype != ? and userid = ?", time, String.valueOf(0), UserBean.getInstance().userid).sum(SportsOverDataItem.class, "calories", int.class);
        tvCalorie.setText(String.valueOf(calorie / 1000));

        // 设置运动时长
        int sportTime = DataSupport.where("date=? and sporttype != ? and userid = ?", time, String.valueOf(0), UserBean.getInstance().userid).sum(SportsOverDataItem.class, "sporttime", int.class);
        tvHour.setText(String.valueOf(sportTime / 3600));
        tvMinute.setText(String.valueOf((sportTime % 3600) / 60));
        return time;
    }

    // 当前设备所支持的运动显示出来
    public void setupView() {
        String time = initView();

        mList.clear();
        List<SportsOverDataItem> list = new ArrayList<>();

        DebugLogger.d("SportActivity", "refreshLayout.setRefreshing(false)");
        refreshLayout.setRefreshing(false);

        // KEY_SPORTSTATUS maps sport codes to enabled flags. A null map, a missing key or an empty
        // map leaves the list empty, and a flag that is absent or false adds no row.
        Map<String, HashMap<Integer, Boolean>> map = initLocalData.configMap;
        if (map != null) {
            HashMap<Integer, Boolean> hashMap = map.get("KEY_SPORTSTATUS");
            if (hashMap != null && hashMap.size() > 0) {
                Boolean badmintonEnabled = hashMap.get(0xCA);
                Boolean basketballEnabled = hashMap.get(0xC8);
                Boolean bicycleEnabled = hashMap.get(0xCB);
                Boolean boxingEnabled = hashMap.get(0xD7);
                Boolean dumbbellEnabled = hashMap.get(0xD5);
                Boolean fastWalkEnabled = hashMap.get(0xD2);
                Boolean footballEnabled = hashMap.get(0xC9);
                Boolean freeTrainEnabled = hashMap.get(0xD3);
                Boolean mountainEnabled = hashMap.get(0xCF);
                Boolean ropeSkipEnabled = hashMap.get(0xD6);
                Boolean runEnabled = hashMap.get(0xCC);
                Boolean swimEnabled = hashMap.get(0xCD);
                Boolean treadmillEnabled = hashMap.get(0xD1);
                Boolean walkEnabled = hashMap.get(0xCE);
                Boolean yogaEnabled = hashMap.get(0xD4);
                // The order of these checks fixes the order of the rows on screen.
                if (badmintonEnabled != null && badmintonEnabled) {
                    addSportType(list, 12, time);
                }
                if (basketballEnabled != null && basketballEnabled) {
                    addSportType(list, 9, time);
                }
                if (bicycleEnabled != null && bicycleEnabled) {
                    addSportType(list, 10, time);
                }
                if (boxingEnabled != null && boxingEnabled) {
                    addSportType(list, 8, time);
                }
                if (dumbbellEnabled != null && dumbbellEnabled) {
                    addSportType(list, 6, time);
                }
                if (fastWalkEnabled != null && fastWalkEnabled) {
                    addSportType(list, 3, time);
                }
                if (footballEnabled != null && footballEnabled) {
                    addSportType(list, 11, time);
                }
                if (freeTrainEnabled != null && freeTrainEnabled) {
                    addSportType(list, 4, time);
                }
                if (mountainEnabled != null && mountainEnabled) {
                    addSportType(list, 13, time);
                }
                if (ropeSkipEnabled != null && ropeSkipEnabled) {
                    addSportType(list, 7, time);
                }
                if (runEnabled != null && runEnabled) {
                    addSportType(list, 1, time);
                }
                if (swimEnabled != null && swimEnabled) {
                    addSportType(list, 17, time);
                }
                if (treadmillEnabled != null && treadmillEnabled) {
                    addSportType(list, 2, time);
                }
                if (walkEnabled != null && walkEnabled) {
                    addSportType(list, 3, time);
                }
                if (yogaEnabled != null && yogaEnabled) {
                    addSportType(list, 5, time);
                }
            }
        }
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list parameter is the temporary list from setupView, not the field of the same name.
     * Type code 0 is skipped, matching the sporttype != 0 filter of the summary. findLast returns
     * the newest of today's records for the type; when none exist, a new unsaved item carrying
     * only the sport type stands in as the row.
     */
    private void addSportType(List<SportsOverDataItem> mList, int type, String time) {
        SportsType sportsType = SportsType.getSportsType(type);
        if (sportsType.getCode() != 0) {
            SportsOverDataItem sportsOverDataItem = DataSupport.where("date = ? and sporttype = ? and userid = ?", time, String.valueOf(sportsType.getCode()), UserBean.getInstance().userid).findLast(SportsOverDataItem.class);
            if (sportsOverDataItem == null) {
                sportsOverDataItem = new SportsOverDataItem();
                sportsOverDataItem.setSportType(sportsType.getCode());
            }
            mList.add(sportsOverDataItem);
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // A row whose id is 0 gets a no-data toast instead of opening the detail screen. The "id"
        // extra key must match what SportDetailActivity reads.
        SportsOverDataItem item = mList.get(position);
        if (item.getId() != 0)
            startActivity(new Intent(this, SportDetailActivity.class).putExtra("id", item.getId()));
        else  ToastUtils.showShort(getApplicationContext(), R.string.dont_have_data);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * Created in onCreate; held so onDestroy can unregister the same instance.
     */
    BroadcastReceiver mReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so updates stop reaching a finished activity.
        unregisterReceiver(mReceiver);
    }
}
