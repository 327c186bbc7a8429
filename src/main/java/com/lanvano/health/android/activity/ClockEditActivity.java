/*
 * Adds or edits one general alarm and sends the resulting alarm set to the bracelet. onCreate
 * reads the mode and row id from the intent, then walks every stored row. In modify mode the row
 * whose id matches is kept as clockRowItem and loaded into the time picker and weekday boxes, and
 * every other row is converted to an Alarm in mList. On confirm, the new or edited alarm is saved,
 * appended to mList, and the whole list is sent through the command sender. Delete removes the row
 * and sends mList, which does not contain that row, so mList must be filled before any button is
 * pressed.
 */
package com.lanvano.health.android.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.view.TimePicker;
import com.lanvofen.ifit.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys used by ClockActivity: EXTRA_TYPE holds ALARM_ADD or ALARM_MODIFY, and
     * EXTRA_VALUE holds the row id.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_VALUE = "extra_value";

    public static final int ALARM_ADD = 1;
    public static final int ALARM_MODIFY = 2;

    private TimePicker timePicker;
    private Button btnDelete;
    private CheckBox week1, week2, week3, week4, week5, week6, week7;
    private int id, type;
    private ClockRowItem clockRowItem;
    /**
     * Alarms built from all stored rows except the one being edited; onClick appends the new or
     * edited alarm before sending.
     */
    private List<Alarm> mList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_edit);
        setStatusBarHeight();
        // Missing extras default to add mode and an id of -1.
        type = getIntent().getIntExtra(EXTRA_TYPE, ALARM_ADD);
        id = getIntent().getIntExtra(EXTRA_VALUE, -1);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        btnDelete = (Button) findViewById(R.id.delete_btn);

        week1 = (CheckBox) findViewById(R.id.week1);
        week2 = (CheckBox) findViewById(R.id.week2);
        week3 = (CheckBox) findViewById(R.id.week3);
        week4 = (CheckBox) findViewById(R.id.week4);
        week5 = (CheckBox) findViewById(R.id.week5);
        week6 = (CheckBox) findViewById(R.id.week6);
        week7 = (CheckBox) findViewById(R.id.week7);

        // As on the list screen, the command sender may be null here.
        if (BraceletManager.getManager().getCmdSender() != null && BraceletManager.getManager().getCmdSender().getAvailableFunctions().canAddOrDelClock() && type == ALARM_MODIFY)
            btnDelete.setVisibility(View.VISIBLE);

        List<ClockRowItem> data = DataSupport.findAll(ClockRowItem.class);
        if (data != null) {
            for (ClockRowItem clockRowItem : data) {
                // In add mode the picker is set to the current hour and minute, and every stored
                // row goes into mList.
                if (type == ALARM_ADD) {
                    timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
                    addOpenedItem(clockRowItem);
                } else if (type == ALARM_MODIFY) {
                    // Comparing with the intent id separates the edited row from the others; it is
                    // kept out of mList so it is not sent twice.
                    if (clockRowItem.getId() == id) {
                        this.clockRowItem = clockRowItem;
                        initData();
                    } else {
                        addOpenedItem(clockRowItem);
                    }
                }
            }
        }
    }

    /**
     * Requires clockRowItem to be set. Each set bit of the repeat mask checks its weekday box,
     * from bit 0 for week1 through 0x40 for week7, and unset bits leave the box as the layout left
     * it.
     */
    private void initData() {
        Log.e("clockRowItem", clockRowItem.getHour() + ":" + clockRowItem.getMinute());
        timePicker.setHour(clockRowItem.getHour());
        timePicker.setMinute(clockRowItem.getMinute());

        if ((clockRowItem.getRepeat() & 1) > 0) {
            week1.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 2) > 0) {
            week2.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 4) > 0) {
            week3.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 8) > 0) {
            week4.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 0x10) > 0) {
            week5.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 0x20) > 0) {
            week6.setChecked(true);
        }
        if ((clockRowItem.getRepeat() & 0x40) > 0) {
            week7.setChecked(true);
        }

    }

    /**
     * The stored opened and type values index straight into the enum values() arrays, so they must
     * be valid ordinals.
     */
    private void addOpenedItem(ClockRowItem item) {
        Alarm alarm = new Alarm();
        alarm.setHour(item.getHour());
        alarm.setMunite(item.getMinute());
        alarm.setOpened(SwithMode.values()[item.getOpened()]);
        alarm.setType(ClockMode.values()[item.getType()]);
        alarm.setRepeat(item.getRepeat());
        mList.add(alarm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok_btn:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    Alarm alarm;
                    // clockRowItem is null in add mode or when no stored row matched the id, so a
                    // new row is created.
                    if (clockRowItem == null) {
                        alarm = new Alarm();
                        alarm.setHour(timePicker.getHour());
                        alarm.setMunite(timePicker.getMinute());
                        alarm.setOpened(SwithMode.ON);
                        alarm.setType(ClockMode.GENERAL);
                        alarm.setRepeat(getRepeat());
                        // New alarms get a fixed vibration time of 5 and the clock title string as
                        // their content.
                        alarm.setVibrationTime(5);
                        alarm.setContent(getString(R.string.settings_clock));
                        ClockRowItem clockRowItem = new ClockRowItem();
                        clockRowItem.initClock(alarm);
                        clockRowItem.save();
                    } else {
                        // The in-memory row is updated so that the Alarm built below matches it,
                        // and the same values are written through DataSupport.update keyed by the
                        // row id. Saving an edit always switches the alarm on.
                        clockRowItem.setHour(timePicker.getHour());
                        clockRowItem.setMinute(timePicker.getMinute());
                        clockRowItem.setRepeat(getRepeat());
                        clockRowItem.setOpened(SwithMode.ON.ordinal());
                        ContentValues values = new ContentValues();
                        values.put("hour", timePicker.getHour());
                        values.put("minute", timePicker.getMinute());
                        values.put("repeat", getRepeat());
                        values.put("opened", SwithMode.ON.ordinal());
                        DataSupport.update(ClockRowItem.class,values,clockRowItem.getId());

                        // The type is taken from the stored row, since this screen never changes
                        // it.
                        alarm = new Alarm();
                        alarm.setHour(clockRowItem.getHour());
                        alarm.setMunite(clockRowItem.getMinute());
                        alarm.setOpened(SwithMode.values()[clockRowItem.getOpened()]);
                        alarm.setType(ClockMode.values()[clockRowItem.getType()]);
                        alarm.setRepeat(clockRowItem.getRepeat());
                    }
                    // The list now holds every stored alarm, with the new or edited one last, and
                    // it is sent as a whole.
                    mList.add(alarm);
                    BraceletManager.getManager().getCmdSender().setClock(mList);
                    // Finishing returns to ClockActivity, whose onResume reloads the table.
                    finish();
                }
                break;
            case R.id.delete_btn:
                // Reachable only with a matched row, which mList already excludes, so the list
                // that is sent no longer contains the deleted alarm.
                if (clockRowItem != null && BraceletManager.getManager().getCmdSender() != null) {
                    clockRowItem.delete();
                    BraceletManager.getManager().getCmdSender().setClock(mList);
                    finish();
                }
                break;
            case R.id.dialog_cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Inverse of initData's bit checks: each checked box adds its bit, from week1 = 1 through
     * week7 = 64. Checking week1, week3 and week5 gives 1 + 4 + 16 = 21 (0x15), and checking all
     * seven gives 127 (0x7F), which ClockActivity shows as everyday.
     */
    private int getRepeat() {
        int repeat = 0;
        if (week1.isChecked()) {
            repeat = repeat + 1;
        }
        if (week2.isChecked()) {
            repeat = repeat + 2;
        }
        if (week3.isChecked()) {
            repeat = repeat + 4;
        }
        if (week4.isChecked()) {
            repeat = repeat + 8;
        }
        if (week5.isChecked()) {
            repeat = repeat + 16;
        }
        if (week6.isChecked()) {
            repeat = repeat + 32;
        }
        if (week7.isChecked()) {
            repeat = repeat + 64;
        }
        return repeat;
    }

}
