/*
 * Displays one stored sport record, looked up by the id passed in the intent, as a headline value
 * plus a two-column grid of metric tiles. onCreate binds views with ButterKnife, attaches an
 * adapter over mDatas and loads the record, then setupView fills mDatas according to the sport
 * type and notifies the adapter once. When no record is found, the title, headline and grid stay
 * unset.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.entity.SportsType;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.TimeUtils;
import com.lanvofen.ifit.android.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SportDetailActivity extends BaseActivity{

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_value)
    TextView tvValue;

    @BindView(R.id.tv_value_unit)
    TextView tvValueUnit;

    private CommonAdapter<DataBean> mAdapter;
    private List<DataBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        ButterKnife.bind(this);

        // Defaults to 0 when the extra is missing; the record lookup below then decides whether
        // anything is shown.
        int id = getIntent().getIntExtra("id", 0);

        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Each tile shows an icon, a title string resolved from its id, and the preformatted value
        // text.
        mAdapter = new CommonAdapter<DataBean>(mContext, R.layout.item_sport_detail, mDatas) {
            @Override
            protected void convert(ViewHolder holder, DataBean dataBean, int position) {
                holder.setImageResource(R.id.iv_icon, dataBean.iconId);
                holder.setText(R.id.tv_title, getString(dataBean.titleId));
                holder.setText(R.id.tv_value, dataBean.value);
            }
        };
        recyclerView.setAdapter(mAdapter);

        SportsOverDataItem sportsOverDataItem = DataSupport.find(SportsOverDataItem.class, id);
        if (sportsOverDataItem != null)
            setupView(sportsOverDataItem);
    }

    private void setupView(SportsOverDataItem sportsOverDataItem){
        SportsType sportsType = SportsType.getSportsType(sportsOverDataItem.getSportType());
        initTitleBar(sportsType.getNameId());

        tvTime.setText(TimeUtils.getSportDateTime2(sportsOverDataItem.getTimestamps()));
        // The four types below get calories as the headline and only two tiles; every other type
        // gets distance as the headline and eight tiles.
        switch (sportsType){
            case ROPE_SKIPPING: // 跳绳
            case BOXING: // 拳击
            case DUMBBELLS: // 哑铃
            case CYCLING: // 骑行
                // Integer division, so 253400 is shown as 253 kcal.
                tvValue.setText(String.valueOf(sportsOverDataItem.getCalories() / 1000));
                tvValueUnit.setText(R.string.energy_kcal);
                // The stored sport time is in seconds and is multiplied by 1000 before
                // generateTime formats it.
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_time, R.string.sport_time, TimeUtils.generateTime(sportsOverDataItem.getSportTime() * 1000)));
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_heart_rate, R.string.sport_heart_rate, getString(R.string.sport_detail_unit_number_minute_v, sportsOverDataItem.getAvgHeartRate())));
                break;
            default:
               tvValue.setText(ContextUtil.getXiaoshu2String(sportsOverDataItem.getTotalDistance() / 1000f));
                tvValueUnit.setText(R.string.km_distance);

                mDatas.add(new DataBean(R.mipmap.ic_type_sport_time, R.string.sport_time, TimeUtils.generateTime(sportsOverDataItem.getSportTime() * 1000)));
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_calories, R.string.sport_calories, getString(R.string.calorie_kcal, ContextUtil.getXiaoshu2String(sportsOverDataItem.getCalories() / 1000f))));

                // Pace is split into minutes and seconds: 385 gives 6 min 25 s.
                float f = sportsOverDataItem.getAvgPace();
                int min = (int)(f / 60);
                int sec = (int)(f % 60);
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_pace, R.string.sport_pace, getString(R.string.v_minute_v_second_u, min, sec)));
                // The stored average speed is scaled by 0.36 before formatting, e.g. 250 becomes
                // 90.
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_speed, R.string.sport_speed,
                        getString(R.string.sport_detail_unit_km_hour_v,
                        ContextUtil.getXiaoshu2String(sportsOverDataItem.getAvgSpeed() * 0.36))));

                mDatas.add(new DataBean(R.mipmap.ic_type_sport_cadence, R.string.sport_cadence, getString(R.string.sport_detail_unit_step_minute_v, sportsOverDataItem.getAvgCadence())));
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_stride, R.string.sport_stride, getString(R.string.sport_detail_unit_cm_v, sportsOverDataItem.getAvgStride())));
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_heart_rate, R.string.sport_heart_rate, getString(R.string.sport_detail_unit_number_minute_v, sportsOverDataItem.getAvgHeartRate())));
                mDatas.add(new DataBean(R.mipmap.ic_type_sport_step, R.string.sport_step, getString(R.string.v_step, String.valueOf(sportsOverDataItem.getStepNumber()))));
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Data for one grid tile: a drawable id, a title string id and the already formatted value,
     * filled only by setupView.
     */
    class DataBean{
        int iconId;
        int titleId;
        String value;

        public DataBean(int iconId, int titleId, String value) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.value = value;
        }
    }
}
