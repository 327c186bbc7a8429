/*
 * Lets the user switch one kind of all-day bracelet monitoring on or off and pick its measuring
 * interval. The "AllDayDetectType" intent extra picks the title, labels, pair of Settings keys and
 * command used. 1, 2 and 3 select blood pressure, blood oxygen and temperature, and any other
 * value selects heart rate. onCreate loads the stored switch and interval. Each later change is
 * first applied to the checkbox or the time field, then sent by sendToBracelet, then stored, so
 * the bracelet and Settings get the same values.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.ifit.android.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class AlldayHeartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Interval in minutes used when nothing has been stored yet for the chosen kind.
     */
    public static final int DEFAULT_TIME = 120;
    private CheckBox swithAlldayHeart;
    private View vMask;
    /**
     * Current interval in minutes, shown by timeChange and sent with every command.
     */
    private int time;
    private TextView tvTime;
    // 1 = blood pressure, 2 = blood oxygen, 3 = temperature, otherwise heart rate
    private int allDayDetectType = 0;
    private int value;

    /**
     * Interval choices in minutes; the picker's item position is the index here, so position 1
     * means 60.
     */
    private int durationArray[] = new int[]{30, 60, 120};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allday_heart);
        
        Intent intent = getIntent();
        allDayDetectType = intent.getIntExtra("AllDayDetectType", 0);
        TextView tvName = (TextView) findViewById(R.id.heart_name);
        TextView tvDuration = (TextView) findViewById(R.id.detect_duration);
        vMask = findViewById(R.id.mask_v);
        tvTime = (TextView) findViewById(R.id.time_tv);
        swithAlldayHeart = (CheckBox) findViewById(R.id.heart_switch);
        switch (allDayDetectType){
            case 1:
                initTitleBar(R.string.settings_all_day_bp);
                tvName.setText(R.string.settings_all_day_bp);
                tvDuration.setText(R.string.all_day_bp_time);

                // The switch is stored as a SwithMode ordinal, so only a stored ON ordinal checks
                // the box; a missing key falls back to OFF.
                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaybp_switch",
                        SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybp_duration", DEFAULT_TIME);
                break;
            case 2:
                initTitleBar(R.string.settings_all_day_bo);
                tvName.setText(R.string.settings_all_day_bo);
                tvDuration.setText(R.string.all_day_bo_time);

                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaybo_switch",
                        SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybo_duration", DEFAULT_TIME);
                break;
            case 3:
                initTitleBar(R.string.settings_all_day_temp);
                tvName.setText(R.string.settings_all_day_temp);
                tvDuration.setText(R.string.all_day_temp_time);

                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaytemp_switch",
                        SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaytemp_duration", DEFAULT_TIME);
                break;
            default:
                initTitleBar(R.string.settings_all_day_heart);
                tvName.setText(R.string.settings_all_day_heart);
                tvDuration.setText(R.string.all_day_heart_time);

                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldayheartrate_switch",
                        SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldayheartrate_duration", DEFAULT_TIME);
                break;
        }
        // The mask's id matches no case in onClick, so its clicks do nothing, while being
        // clickable lets it take touches over the area it covers.
        vMask.setOnClickListener(this);

        // The label and mask must reflect the loaded values before the user sees the screen.
        timeChange();

        showOrHideMask();
    }

    private void timeChange(){
        tvTime.setText(String.format("%d %s", time, getString(R.string.minute)));
    }

    /**
     * The mask is shown while monitoring is off and removed once it is on.
     */
    private void showOrHideMask(){
        if (!swithAlldayHeart.isChecked()){
            vMask.setVisibility(View.VISIBLE);
        }else {
            vMask.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a picker dialog over the three intervals, preselects the stored one and on OK
     * applies, sends and stores the chosen interval.
     */
    private void showDialog() {
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.all_day_heart_time));
        switch (allDayDetectType){
            case 1:
                dialogTitle.setText(R.string.all_day_bp_time);
                break;
            case 2:
                dialogTitle.setText(R.string.all_day_bo_time);
                break;
            case 3:
                dialogTitle.setText(R.string.all_day_temp_time);
                break;
            default:
                dialogTitle.setText(R.string.all_day_heart_time);
                break;
        }
        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(DialogView).create();
        // Item texts are built as number plus minute string so the stored time can be found again
        // by the same text below.
        ArrayList<String> list = new ArrayList<>();
        list.add(durationArray[0] + getString(R.string.minute));
        list.add(durationArray[1] + getString(R.string.minute));
        list.add(durationArray[2] + getString(R.string.minute));
        loopView.setNotLoop();
        loopView.setItems(list);
        //设置原始数据
        try {
            // indexOf gives -1 when the stored time is not one of the three choices; any exception
            // from the picker is caught so the dialog still opens.
            loopView.setCurrentPosition(list.indexOf(time + getString(R.string.minute)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a command sender nothing can reach the bracelet, so the dialog closes
                // and the interval and settings stay as they were.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    builder.dismiss();
                    return;
                }
                // The picker position is mapped back to minutes, for example position 2 gives 120.
                if (durationArray.length >= loopView.getSelectedItem())
                    time = durationArray[loopView.getSelectedItem()];
                timeChange();
                // The time field is updated first, so the command carries the new interval
                // together with the current switch state.
                sendToBracelet();
                switch (allDayDetectType){
                    case 1:
                        Settings.bracelet().putInt("key_alldaybp_duration", time);
                        break;
                    case 2:
                        Settings.bracelet().putInt("key_alldaybo_duration", time);
                        break;
                    case 3:
                        Settings.bracelet().putInt("key_alldaytemp_duration", time);
                        break;
                    default:
                        Settings.bracelet().putInt("key_alldayheartrate_duration", time);
                        break;
                }
                builder.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends the checkbox state and current interval to the bracelet with the command for the
     * chosen kind; callers must check that the command sender exists first.
     */
    private void sendToBracelet() {
        /*发送蓝牙指令*/
        SwithMode mode;
        // The checkbox is the source of truth, so callers must set it before calling this.
        if (swithAlldayHeart.isChecked()) {
            mode = SwithMode.ON;
        } else {
            mode = SwithMode.OFF;
        }
        switch (allDayDetectType){
            case 1:
                BraceletManager.getManager().getCmdSender().setAllDayBP(mode, time);
                break;
            case 2:
                BraceletManager.getManager().getCmdSender().setAllDayBO(mode, time);
                break;
            case 3:
                BraceletManager.getManager().getCmdSender().setAllDayTEMP(mode, time);
                break;
            default:
                BraceletManager.getManager().getCmdSender().setAllDayHeartrate(mode, time);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than these two, such as the mask's, are ignored.
        switch (view.getId()){
            case R.id.heart_rl:
                // Returning before the toggle keeps the checkbox, mask and stored switch unchanged
                // when no command can be sent.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    return;
                }
                // The checkbox is toggled here by code, so the new state is known before it is
                // sent and saved.
                boolean check = !swithAlldayHeart.isChecked();
                swithAlldayHeart.setChecked(check);
                showOrHideMask();
                /*发送蓝牙指令*/
                sendToBracelet();
                // The switch is saved as a SwithMode ordinal under the key for the chosen kind,
                // matching how onCreate reads it back.
                switch (allDayDetectType){
                    case 1:
                        Settings.bracelet().putInt("key_alldaybp_switch",
                                (check? SwithMode.ON : SwithMode.OFF).ordinal());
                        break;
                    case 2:
                        Settings.bracelet().putInt("key_alldaybo_switch",
                                (check? SwithMode.ON : SwithMode.OFF).ordinal());
                        break;
                    case 3:
                        Settings.bracelet().putInt("key_alldaytemp_switch",
                                (check? SwithMode.ON : SwithMode.OFF).ordinal());
                        break;
                    default:
                        Settings.bracelet().putInt("key_alldayheartrate_switch",
                                (check? SwithMode.ON : SwithMode.OFF).ordinal());
                        break;
                }
                break;
            // The interval row only opens the dialog; changes happen when OK is pressed there.
            case R.id.heart_time_rl:
                showDialog();
                break;
        }
    }
}
