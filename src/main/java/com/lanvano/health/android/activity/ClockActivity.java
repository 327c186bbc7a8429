/*
 * Shows the stored GENERAL alarms in a list and keeps the bracelet's alarm set in step with the
 * local LitePal table. onResume calls initData, which reloads rows, filters them and has the
 * adapter bind each row's time, weekday mask and on/off switch. Toggling a switch saves the row,
 * rebuilds an alarm list from every stored row, sends it through the bracelet command sender and
 * then reloads the view. Tapping a row opens ClockEditActivity in modify mode with the row id. The
 * add button is shown only when the device supports adding and deleting alarms, and it opens the
 * editor in add mode while the list is under the device's alarm limit.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list shared with the adapter; initData refills it in place, so the adapter keeps the
     * same reference.
     */
    private List<ClockRowItem> mList = new ArrayList<ClockRowItem>();
    private CommonAdapter<ClockRowItem> adapter;
    private ListView mListview;
    /**
     * tvNotSetting is the empty-state text and llClock is the list container; initData shows
     * exactly one of the two.
     */
    private View tvNotSetting, llClock;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock);
        initTitleBar(R.string.settings_clock);
        mListview = (ListView) findViewById(R.id.mListview);

        // The add button stays hidden when there is no command sender, or when the connected
        // device reports that it cannot add or delete alarms.
        if (BraceletManager.getManager().getCmdSender() != null
                && BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock()) {
            initAddButton();
        }

        tvNotSetting = findViewById(R.id.not_setting_tv);
        llClock = findViewById(R.id.clock_ll);

        adapter = new CommonAdapter<ClockRowItem>(this, mList, R.layout.item_clock) {
            @Override
            public void convert(ViewHolder holder, final ClockRowItem item) {
                // %02d pads each value to two digits, so hour 7 and minute 5 show as 07:05.
                holder.setTextView(R.id.time_tv,
                        String.format("%02d:%02d", item.getHour(), item.getMinute()));
                // 0x7F has all seven weekday bits set, so it gets the single everyday label
                // instead of seven day names.
                if (item.getRepeat() == 0x7F) {
                    holder.setTextView(R.id.repeate_tv, R.string.everyday);
                } else {
                    holder.setTextView(R.id.repeate_tv, getRepeateString(item.getRepeat()));
                }
                ImageView switchClock = holder.getImageView(R.id.clock_switch);
                switchClock.setImageResource(item.getOpened() == SwithMode.ON.ordinal() ? R.mipmap.switch_bg_on : R.mipmap.switch_bg_off);
                switchClock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips between the ON and OFF ordinals and saves the row before
                        // onAlarmChange reads the table back, so the list that is sent carries the
                        // new state.
                        item.setOpened(item.getOpened() == SwithMode.ON.ordinal() ? SwithMode.OFF.ordinal() : SwithMode.ON.ordinal());
                        item.save();
                        onAlarmChange();
                    }
                });

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's database id travels as EXTRA_VALUE; ClockEditActivity compares
                        // it with each stored row's id to find the item to edit.
                        startActivity(new Intent(ClockActivity.this, ClockEditActivity.class)
                                .putExtra(ClockEditActivity.EXTRA_TYPE, ClockEditActivity.ALARM_MODIFY)
                                .putExtra(ClockEditActivity.EXTRA_VALUE, item.getId())
                        );
                    }
                });

            }
        };

        mListview.setAdapter(adapter);
    }



    /**
     * Reuses the title bar's menu button as the add button and routes its clicks to onClick.
     */
    private void initAddButton() {
        TextView menu_btn = (TextView) findViewById(R.id.menu_btn);
        menu_btn.setText(R.string.clock_add);
        menu_btn.setVisibility(View.VISIBLE);
        menu_btn.setTextColor(getResources().getColor(R.color.color_title));
        menu_btn.setOnClickListener(this);
    }

    /**
     * Sends every stored alarm, drink reminders included, not just the changed row. The stored
     * opened and type values must be valid ordinals, or values()[...] throws.
     */
    private void onAlarmChange() {
        // The list is rebuilt from the database rather than from mList, because mList holds only
        // GENERAL rows.
        List<Alarm> alarmList = new ArrayList<>();
        for (ClockRowItem item : DataSupport.findAll(ClockRowItem.class)) {
            Alarm alarm = new Alarm();
            alarm.setHour(item.getHour());
            alarm.setMunite(item.getMinute());
            alarm.setOpened(SwithMode.values()[item.getOpened()]);
            alarm.setType(ClockMode.values()[item.getType()]);
            alarm.setRepeat(item.getRepeat());
            alarmList.add(alarm);
        }
        // With no command sender the change stays only in the database, but the view is still
        // refreshed.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().setClock(alarmList);
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up rows that ClockEditActivity added, edited or deleted before it
        // finished.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Cleared first so that repeated calls do not duplicate rows.
        mList.clear();
        List<ClockRowItem> data = DataSupport.findAll(ClockRowItem.class);
        // Which view is visible depends on whether the table had any rows at all, checked before
        // the type filter runs.
        if (data != null && data.size() > 0) {
            Iterator<ClockRowItem> iter = data.iterator();
            while (iter.hasNext()) {
                ClockRowItem item = iter.next();
                // Only GENERAL alarms are listed; other stored types are removed from this copy
                // but are still sent by onAlarmChange.
                if (item.getType() != ClockMode.GENERAL.ordinal()) {
                    iter.remove();
                }
                Log.e("ClockRowItem", item.toString() + "=111==" + item.getHour() + ":" + item.getMinute());
            }
            mList.addAll(data);
            llClock.setVisibility(View.VISIBLE);
            tvNotSetting.setVisibility(View.GONE);
        } else {
            llClock.setVisibility(View.GONE);
            tvNotSetting.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the weekday text from the repeat mask, with bit 0 for Monday through bit 6 (0x40) for
     * Sunday, each name padded with a space on both sides. For example, 0x15 (1 + 4 + 0x10) gives
     * Monday, Wednesday and Friday, and 0 gives an empty string.
     */
    private String getRepeateString(int repeate) {
        StringBuilder sb = new StringBuilder();
        if ((repeate & 1) > 0) {
            sb.append(" ").append(getString(R.string.text_monday)).append(" ");
        }
        if ((repeate & 2) > 0) {
            sb.append(" ").append(getString(R.string.text_tuesday)).append(" ");
        }
        if ((repeate & 4) > 0) {
            sb.append(" ").append(getString(R.string.text_wednesday)).append(" ");
        }
        if ((repeate & 8) > 0) {
            sb.append(" ").append(getString(R.string.text_thursday)).append(" ");
        }
        if ((repeate & 0x10) > 0) {
            sb.append(" ").append(getString(R.string.text_friday)).append(" ");
        }
        if ((repeate & 0x20) > 0) {
            sb.append(" ").append(getString(R.string.text_saturday)).append(" ");
        }
        if ((repeate & 0x40) > 0) {
            sb.append(" ").append(getString(R.string.text_sunday)).append(" ");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_btn) {
            // maxClockCount is compared only with the number of listed GENERAL alarms.
            int max = BraceletManager.getManager().getCmdSender().getAvailableFunctions().maxClockCount();
            if (mList.size() < max) {
                startActivity(new Intent(this, ClockEditActivity.class));
            } else {
                ToastUtils.showLong(this, getString(R.string.max_alram_count, String.valueOf(max)));
            }
        }
    }
}
