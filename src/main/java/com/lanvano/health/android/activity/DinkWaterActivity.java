/*
 * Configures eight drink-water reminder slots on the bracelet, with a master on/off switch and one
 * weekday-repeat mask shared by all slots. onCreate builds the slot views, then initData loads
 * every stored ClockRowItem and mirrors each one into mList as an Alarm. Rows of DRINK type are
 * bound, in database order, to the eight slot holders. Tapping a time opens a picker that writes
 * "HH:mm" text, and save reads that text back, updates or inserts rows, syncs mList and sends the
 * whole list to the device before closing. The master switch sends its command at once and stores
 * its state in bracelet settings.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 饮水提醒
 */
public class DinkWaterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dink_water);

        initTitleBar(R.string.drink_water_alarm);

        // initView must run first because initData writes into the mViews holders and checkboxes
        // created there.
        initView();
        initData();
    }

    private CheckBox switchDrinkWater;
    private View vMask;

    /**
     * Weekday checkboxes map to repeat bits, from Monday 0x01 up to Sunday 0x40.
     */
    private CheckBox cbxMon, cbxTue, cbxWed, cbxThu, cbxFri, cbxSat, cbxSun;

    /**
     * Holds an Alarm for every stored clock row, not only drink rows, because save sends this
     * whole list. Elements are only appended, so each ViewHolder.listIndex keeps pointing at its
     * own Alarm.
     */
    private List<Alarm> mList = new ArrayList<>();

    private void initView() {
        vMask = findViewById(R.id.mask_v);
        // The listener makes the mask take taps, and onClick has no case for it, so a tap on the
        // mask does nothing.
        vMask.setOnClickListener(this);

        // Slot positions 0 to 7 are fixed here, and initData puts the nth DRINK row from the
        // database into slot n.
        mViews[0] = new ViewHolder();
        mViews[0].cbx = (CheckBox) findViewById(R.id.wake_up_cbx);
        mViews[0].tvTime = (TextView) findViewById(R.id.wake_up_time);
        mViews[0].tvTime.setOnClickListener(this);

        mViews[1] = new ViewHolder();
        mViews[1].cbx = (CheckBox) findViewById(R.id.before_working_cbx);
        mViews[1].tvTime = (TextView) findViewById(R.id.before_working_time);
        mViews[1].tvTime.setOnClickListener(this);

        mViews[2] = new ViewHolder();
        mViews[2].cbx = (CheckBox) findViewById(R.id.before_lunch_cbx);
        mViews[2].tvTime = (TextView) findViewById(R.id.before_lunch_time);
        mViews[2].tvTime.setOnClickListener(this);

        mViews[3] = new ViewHolder();
        mViews[3].cbx = (CheckBox) findViewById(R.id.below_lunch_cbx);
        mViews[3].tvTime = (TextView) findViewById(R.id.below_lunch_time);
        mViews[3].tvTime.setOnClickListener(this);

        mViews[4] = new ViewHolder();
        mViews[4].cbx = (CheckBox) findViewById(R.id.afternoon_tea_cbx);
        mViews[4].tvTime = (TextView) findViewById(R.id.afternoon_tea_time);
        mViews[4].tvTime.setOnClickListener(this);

        mViews[5] = new ViewHolder();
        mViews[5].cbx = (CheckBox) findViewById(R.id.before_off_work_cbx);
        mViews[5].tvTime = (TextView) findViewById(R.id.before_off_work_time);
        mViews[5].tvTime.setOnClickListener(this);

        mViews[6] = new ViewHolder();
        mViews[6].cbx = (CheckBox) findViewById(R.id.evening_cbx);
        mViews[6].tvTime = (TextView) findViewById(R.id.evening_time);
        mViews[6].tvTime.setOnClickListener(this);

        mViews[7] = new ViewHolder();
        mViews[7].cbx = (CheckBox) findViewById(R.id.before_sleep_cbx);
        mViews[7].tvTime = (TextView) findViewById(R.id.before_sleep_time);
        mViews[7].tvTime.setOnClickListener(this);


        cbxMon = (CheckBox) findViewById(R.id.mon_cbx);
        cbxTue = (CheckBox) findViewById(R.id.tue_cbx);
        cbxWed = (CheckBox) findViewById(R.id.wed_cbx);
        cbxThu = (CheckBox) findViewById(R.id.thu_cbx);
        cbxFri = (CheckBox) findViewById(R.id.fri_cbx);
        cbxSat = (CheckBox) findViewById(R.id.sat_cbx);
        cbxSun = (CheckBox) findViewById(R.id.sun_cbx);

        switchDrinkWater = (CheckBox) findViewById(R.id.drink_water_switch);
        // The state is stored as a SwithMode ordinal and defaults to OFF when it was never saved.
        switchDrinkWater.setChecked(Settings.bracelet().getInt("key_dink_water_alarm", SwithMode.OFF.ordinal()) == SwithMode
                .ON.ordinal());

        showOrHideMask();

        // The listener is attached after the initial setChecked, so restoring the stored state
        // does not resend the command.
        switchDrinkWater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showOrHideMask();
                // Without a command sender only the mask changes, and neither the device nor the
                // stored setting is updated.
                if (BraceletManager.getManager().getCmdSender() != null){
                    SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
                    BraceletManager.getManager().getCmdSender().setDrinkWaterAlarm(mode);

                    Settings.bracelet().putInt("key_dink_water_alarm", mode.ordinal());
                }
            }
        });
    }

    /**
     * The mask is visible exactly when the master switch is unchecked.
     */
    private void showOrHideMask() {
        if (!switchDrinkWater.isChecked()) {
            vMask.setVisibility(View.VISIBLE);
        }else {
            vMask.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // All clock rows are loaded, whatever their type.
        List<ClockRowItem> data = DataSupport.findAll(ClockRowItem.class);

        int repeat = 0;
        int index = 0;//第几个
        if (data != null && data.size() > 0) {
            for (ClockRowItem item : data) {
                // Every row is appended to mList, so setClock later resends non-drink alarms
                // unchanged; i is the row's position in that list.
                int i = addOpenedItem(item);

                if (item.getType() == ClockMode.DRINK.ordinal()) {
                    // The repeat mask comes from the first DRINK row only, which works because
                    // save writes the same mask to all eight slots.
                    if (index == 0) {
                        repeat = item.getRepeat();
                    }

                    mViews[index].cbx.setChecked(item.getOpened() == SwithMode.ON.ordinal());
                    // Times are zero-padded, so hour 7 and minute 5 show as "07:05", the form that
                    // save and showTimeDialog parse back.
                    mViews[index].tvTime.setText(String.format("%02d:%02d",item.getHour(),item.getMinute()));
                    mViews[index].item = item;
                    mViews[index].listIndex = i;
                    index++;
                }

                Log.e("ClockRowItem", item.toString() + "=111==" + item.getHour() + ":" + item.getMinute());
            }
        }

        // Each bit is tested on its own, so repeat 0x15 (21) checks Monday, Wednesday and Friday.
        if ((repeat & 0x01) > 0) {
            cbxMon.setChecked(true);
        }

        if ((repeat & 0x02) > 0) {
            cbxTue.setChecked(true);
        }

        if ((repeat & 0x04) > 0) {
            cbxWed.setChecked(true);
        }

        if ((repeat & 0x08) > 0) {
            cbxThu.setChecked(true);
        }

        if ((repeat & 0x10) > 0) {
            cbxFri.setChecked(true);
        }

        if ((repeat & 0x20) > 0) {
            cbxSat.setChecked(true);
        }

        if ((repeat & 0x40) > 0) {
            cbxSun.setChecked(true);
        }
    }

    /**
     * A null item means no stored row yet, so save inserts one; listIndex -1 means no Alarm in
     * mList belongs to this slot.
     */
    class ViewHolder {
        CheckBox cbx;
        TextView tvTime;
        ClockRowItem item;
        int listIndex = -1;
    }

    /**
     * 将闹钟放入list中（list会发送至固件），返回其下标
     */
    private int addOpenedItem(ClockRowItem item) {
        Alarm mode = new Alarm();
        mode.setHour(item.getHour());
        mode.setMunite(item.getMinute());
        // Stored ordinals are turned back into enums through values(), so they must match the
        // current enum order.
        mode.setOpened(SwithMode.values()[item.getOpened()]);
        mode.setType(ClockMode.values()[item.getType()]);
        mode.setRepeat(item.getRepeat());
        mList.add(mode);

        return mList.size() - 1;
    }

    private int getRepeat() {
        // Uses the same bit layout as initData, and since each day adds a distinct bit the sum
        // equals a bitwise OR; Monday plus Sunday gives 0x41 (65).
        int repeat = 0;
        if (cbxMon.isChecked()) {
            repeat += 0x01;
        }

        if (cbxTue.isChecked()) {
            repeat += 0x02;
        }

        if (cbxWed.isChecked()) {
            repeat += 0x04;
        }

        if (cbxThu.isChecked()) {
            repeat += 0x08;
        }

        if (cbxFri.isChecked()) {
            repeat += 0x10;
        }

        if (cbxSat.isChecked()) {
            repeat += 0x20;
        }

        if (cbxSun.isChecked()) {
            repeat += 0x40;
        }
        return repeat;
    }

    private ViewHolder[] mViews = new ViewHolder[8];

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wake_up_time:
            case R.id.before_working_time:
            case R.id.before_lunch_time:
            case R.id.below_lunch_time:
            case R.id.afternoon_tea_time:
            case R.id.before_off_work_time:
            case R.id.evening_time:
            case R.id.before_sleep_time:
                // The slot index comes from the clicked view's tag, which must parse to 0 to 7 to
                // match mViews.
                int index = Integer.parseInt(v.getTag().toString());
                showTimeDialog(index);
                break;
            case R.id.ok_btn:
                // Without a command sender nothing is saved and the screen stays open.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    save();
                }
                break;
        }
    }

    private void save() {
        // The single mask from the weekday boxes is applied to all eight slots.
        int repeat = getRepeat();

        for (int i = 0; i < 8; i++) {
            boolean isSwitchOpen = mViews[i].cbx.isChecked();
            String time = mViews[i].tvTime.getText().toString();

            // The text must be in "HH:mm" form, as written by initData and the time dialog:
            // characters 0 to 1 are the hour and the part after the colon is the minute.
            int hour = Integer.parseInt(time.substring(0, 2));
            int minute = Integer.parseInt(time.substring(3));

            // For a slot with no stored row, an Alarm is built with vibration time 5 and the clock
            // label, saved as a new ClockRowItem and appended to mList.
            if (mViews[i].item == null) {
                Alarm mode = new Alarm();
                mode.setHour(hour);
                mode.setMunite(minute);
                mode.setOpened(isSwitchOpen ? SwithMode.ON : SwithMode.OFF);
                mode.setType(ClockMode.DRINK);
                mode.setRepeat(repeat);
                mode.setVibrationTime(5);
                mode.setContent(getString(R.string.settings_clock));

                ClockRowItem item = new ClockRowItem();
                item.initClock(mode);
                item.save();

                mList.add(mode);
            } else {
                // The existing row is updated by its id, then its Alarm in mList is refreshed from
                // that row so that the device and the database agree.
                mViews[i].item.setHour(hour);
                mViews[i].item.setMinute(minute);
                mViews[i].item.setRepeat(repeat);
                mViews[i].item.setOpened((isSwitchOpen ? SwithMode.ON : SwithMode.OFF).ordinal());
                mViews[i].item.update(mViews[i].item.getId());

                Alarm mode;
                // listIndex is normally set by initData; when it is -1, a new Alarm is appended
                // for this slot instead.
                if (mViews[i].listIndex >= 0) {
                    mode = mList.get(mViews[i].listIndex);
                } else {
                    mode = new Alarm();
                    mList.add(mode);
                }
                mode.setHour(hour);
                mode.setMunite(minute);
                mode.setOpened(SwithMode.values()[mViews[i].item.getOpened()]);
                mode.setType(ClockMode.values()[mViews[i].item.getType()]);
                mode.setRepeat(mViews[i].item.getRepeat());
            }
        }


        // The complete list, including non-drink alarms, goes to the device in one call before the
        // screen closes.
        BraceletManager.getManager().getCmdSender().setClock(mList);
        finish();
    }

    private void showTimeDialog(final int index) {
        String time = mViews[index].tvTime.getText().toString();

        // The picker starts at 00:00 whenever the text is not exactly five characters long.
        int hour = 0;
        int minute = 0;
        if (time.length() == 5) {
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(3));
        }

        new ChoiceTimeDailog(this) {

            @Override
            protected void onChoiceDuration(int h, int m) {
                // Only the slot text changes here; nothing is stored until save runs.
                mViews[index].tvTime.setText(String.format("%02d:%02d",h,m));
            }

        }.initValue(hour,minute).showDialog();
    }
}
