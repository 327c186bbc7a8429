/*
 * Shows today's exercise summary and one card per enabled sport type, read from the local LitePal
 * database for the current user. Once the views are bound in onActivityCreated, setupView first
 * asks initView for the totals and the date string, then builds the card list that the adapter
 * renders. Pulling to refresh, and the first load, ask a connected bracelet to sync sport data.
 * The spinner is cleared after three seconds. Tapping a card opens its stored record, or shows a
 * toast when no record exists for today.
 */
package com.lanvano.health.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.activity.BloodOxygenActivity;
import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportDetailActivity;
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
import com.google.gson.Gson;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SportFragment extends Fragment
        implements MultiItemTypeAdapter.OnItemClickListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    ScrollView scrollview;
    SwipeRefreshLayout refreshLayout;
    TextView tvSportCount;
    TextView tvCalorie;
    TextView tvHour;
    TextView tvMinute;
    RecyclerView mRecyclerView;
    /**
     * Declared but never registered or read in this class.
     */
    BroadcastReceiver mReceiver;

    /**
     * Backing list owned by mAdapter, which holds this same instance, so it must be cleared and
     * refilled in place rather than reassigned.
     */
    private List<SportsOverDataItem> mList = new ArrayList<>();
    private CommonAdapter<SportsOverDataItem> mAdapter;

    protected View mView;
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context would throw
        // ClassCastException here.
        this.mActivity = (Activity) context;
    }

    /**
     * Only valid after onCreateView has assigned mView; earlier calls would hit a null mView.
     */
    public <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    public SportFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are set to an empty Bundle, so the fragment carries no parameters.
     */
    public static SportFragment newInstance() {
        SportFragment fragment = new SportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent; the framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_sport, null);
        return mView;
    }


    public void refreshData() {
        // The sync request is skipped when no command sender exists, but the spinner reset below
        // is still scheduled.
        if (BraceletManager.getManager().getCmdSender() != null) {
            // The byte argument is passed as given; its meaning lies in the bracelet library.
            BraceletManager.getManager().getCmdSender().synSportData((byte) 2);
        }
        // Whether or not a sync reply arrives, the refresh spinner is hidden 3000 ms later. The
        // check avoids touching a spinner that was already stopped.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 3000);
    }

    public void setupView() {
        // initView fills the totals header and returns today's date string, or null when the views
        // are not yet bound.
        String date = initView();

        // The list is cleared before the null check, so an unbound fragment ends up with an empty
        // list.
        mList.clear();
        List<SportsOverDataItem> list = new ArrayList<>();
        DebugLogger.d("locke", "initLocalData.configMap：" + new Gson().toJson(initLocalData.configMap));

        // Returns before mAdapter is used, because both are only set up in onActivityCreated.
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);

        Map<String, HashMap<Integer, Boolean>> configMap = initLocalData.configMap;
        if (configMap != null) {
            // Integer status code → enabled flag; a missing or empty map yields no cards.
            HashMap<Integer, Boolean> map = configMap.get("KEY_SPORTSTATUS");
            if (null != map && map.size() > 0) {
                Boolean SPMTYPE_BADMINTON = map.get(202);
                Boolean SPMTYPE_BASKETBALL = map.get(200);
                Boolean SPMTYPE_BICYCLE = map.get(203);
                Boolean SPMTYPE_BOXING = map.get(215);
                Boolean SPMTYPE_DUMBBELL = map.get(213);
                Boolean SPMTYPE_FASTWALK = map.get(210);
                Boolean SPMTYPE_FOOTBALL = map.get(201);
                Boolean SPMTYPE_FREETRAIN = map.get(211);
                Boolean SPMTYPE_MOUNTAINEERING = map.get(207);
                Boolean SPMTYPE_ROPESKIP = map.get(214);
                Boolean SPMTYPE_RUN = map.get(204);
                Boolean SPMTYPE_SELFDEF_COMP_WALK = map.get(205);
                Boolean SPMTYPE_TREADMILL = map.get(209);
                Boolean SPMTYPE_SWIM = map.get(206);
                Boolean SPMTYPE_YOGA = map.get(212);

                // Each flag that is present and true adds one card. A missing or false flag adds
                // nothing. Cards appear in the order of these checks, not in key order.
                if (null != SPMTYPE_BADMINTON && SPMTYPE_BADMINTON) {
                    addSportType(list, 12, date);
                }
                if (null != SPMTYPE_BASKETBALL && SPMTYPE_BASKETBALL) {
                    addSportType(list, 9, date);
                }
                if (null != SPMTYPE_BICYCLE && SPMTYPE_BICYCLE) {
                    addSportType(list, 10, date);
                }
                if (null != SPMTYPE_BOXING && SPMTYPE_BOXING) {
                    addSportType(list, 8, date);
                }
                if (null != SPMTYPE_DUMBBELL && SPMTYPE_DUMBBELL) {
                    addSportType(list, 6, date);
                }
                if (null != SPMTYPE_FASTWALK && SPMTYPE_FASTWALK) {
                    addSportType(list, 3, date);
                }
                if (null != SPMTYPE_FOOTBALL && SPMTYPE_FOOTBALL) {
                    addSportType(list, 11, date);
                }
                if (null != SPMTYPE_FREETRAIN && SPMTYPE_FREETRAIN) {
                    addSportType(list, 4, date);
                }
                if (null != SPMTYPE_MOUNTAINEERING && SPMTYPE_MOUNTAINEERING) {
                    addSportType(list, 13, date);
                }
                if (null != SPMTYPE_ROPESKIP && SPMTYPE_ROPESKIP) {
                    addSportType(list, 7, date);
                }
                if (null != SPMTYPE_RUN && SPMTYPE_RUN) {
                    addSportType(list, 1, date);
                }
                if (null != SPMTYPE_TREADMILL && SPMTYPE_TREADMILL) {
                    addSportType(list, 2, date);
                }
                if (null != SPMTYPE_YOGA && SPMTYPE_YOGA) {
                    addSportType(list, 5, date);
                }
            }

        }

        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 把运动类型添加到list中 所需要的数据
     *
     * @param list 用于添加的list
     * @param type 运动类型
     * @param date 数据时间
     */
    private void addSportType(List<SportsOverDataItem> list, int type, String date) {
        // A SportsType whose code is 0 is treated as having no valid sport and is skipped.
        SportsType sportsType = SportsType.getSportsType(type);
        if (sportsType.getCode() == 0) {
            return;
        }
        // findLast picks the newest row stored today for this sport and user, so each type shows
        // at most one card.
        SportsOverDataItem dataItem = DataSupport.where("date = ? and sporttype = ? and userid = ?", date, String.valueOf(sportsType.getCode()), UserBean.getInstance().userid).findLast(SportsOverDataItem.class);
        if (null == dataItem) {
            // Placeholder row with only the sport type set; its id stays 0, which onItemClick uses
            // to show the no-data toast.
            dataItem = new SportsOverDataItem();
            dataItem.setSportType(sportsType.getCode());
        }
        list.add(dataItem);
    }


    private String initView() {
        DebugLogger.d("SportActivity", "sport setupView: ");
        if (refreshLayout == null) return null;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        String date = DateUtils.getSystemDataATime();
        // All three aggregates share the same filter: today's date, the current user, and a sport
        // type other than 0.
        int sportCount = DataSupport.where("date=? and sporttype != ? and userid = ?", date, String.valueOf(0), UserBean.getInstance().userid).count(SportsOverDataItem.class);
        tvSportCount.setText(getString(R.string.sport_count_v, sportCount));

        int calorie = DataSupport.where("date=? and sporttype != ? and userid = ?", date, String.valueOf(0), UserBean.getInstance().userid).sum(SportsOverDataItem.class, "calories", int.class);
        // Integer division drops the remainder: 2500 gives "2".
        tvCalorie.setText(String.valueOf(calorie / 1000));
        int sportTime = DataSupport.where("date=? and sporttype != ? and userid = ?", date, String.valueOf(0), UserBean.getInstance().userid).sum(SportsOverDataItem.class, "sporttime", int.class);
        // sportTime is in seconds: 5430 gives 1 hour, and 5430 / 60 = 90, then 90 % 60 = 30
        // minutes.
        tvHour.setText(String.valueOf(sportTime / 3600));
        tvMinute.setText(String.valueOf(sportTime / 60 % 60));
        return date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView; setupView and refreshData rely on
        // these fields being non-null.
        scrollview = (ScrollView) mView.findViewById(R.id.scrollview);
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_view);
        tvSportCount = (TextView) mView.findViewById(R.id.tv_sport_count);
        tvCalorie = (TextView) mView.findViewById(R.id.tv_calorie);
        tvHour = (TextView) mView.findViewById(R.id.tv_hour);
        tvMinute = (TextView) mView.findViewById(R.id.tv_minute);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);

        refreshLayout.setColorSchemeResources(R.color.theme);
        refreshLayout.setOnRefreshListener(this);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        if (softwareInfo != null) {
            DebugLogger.d("SportDetailActivity", "项目编号：" + softwareInfo.getDeviceSeq());
            // A device sequence of 207 hides the card list. When no software info is known, the
            // visibility from the layout is kept.
            if (softwareInfo.getDeviceSeq() == 207) {
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        mAdapter = new CommonAdapter<SportsOverDataItem>(mActivity, R.layout.item_recycler_main_sport, mList) {
            @Override
            protected void convert(ViewHolder holder, SportsOverDataItem item, int position) {
                // Each card's name, icon, date and value all come from the SportsType that matches
                // the stored sport code.
                SportsType sportsType = SportsType.getSportsType(item.getSportType());
                holder.setText(R.id.tv_sport_name, getString(sportsType.getNameId()));
                holder.setImageResource(R.id.iv_sport_icon, sportsType.getIconId());
                holder.setText(R.id.tv_sport_time, TimeUtils.getSportDateTime(item.getTimestamps()));
                String value;
                switch (sportsType) {
                    //这几个没有距离，只显示时长
                    case ROPE_SKIPPING:
                    case BOXING:
                    case DUMBBELLS:
                    case CYCLING:
                        value = getString(R.string.hour_minute_v, item.getSportTime() / 3600, item.getSportTime() / 60 % 60);
                        break;
                    default:
                        value = getString(R.string.distance_km_v, ContextUtil.getXiaoshu2String(item.getTotalDistance() / 1000.f));
                }
                holder.setText(R.id.tv_sport_value, value);
            }

        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // setupView runs only after mAdapter exists, because it ends with notifyDataSetChanged;
        // refreshData then uses the bound refreshLayout.
        setupView();
        refreshData();
    }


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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    private void setStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Any view id not listed leaves intent null, so nothing is started.
        switch (v.getId()) {
            case R.id.rl_sport:
                intent = new Intent(getContext(), SportActivity.class);
                break;
            case R.id.ll_heartrate:
                intent = new Intent(getContext(), HeartRateActivity.class);
                break;
            case R.id.ll_bloodoxygen:
                intent = new Intent(getContext(), BloodOxygenActivity.class);
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // position indexes mList directly, matching the adapter's order.
        SportsOverDataItem item = mList.get(position);
        // An id of 0 marks the placeholder from addSportType; a stored row passes its id to the
        // detail screen.
        if (item.getId() != 0) {
            startActivity(new Intent(mActivity, SportDetailActivity.class)
                    .putExtra("id", item.getId()));
        } else {
            ToastUtils.showShort(mActivity, R.string.dont_have_data);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onRefresh() {
        // A pull only requests a sync and schedules the spinner reset; the cards and totals are
        // rebuilt only when setupView runs.
        refreshData();
    }
}
