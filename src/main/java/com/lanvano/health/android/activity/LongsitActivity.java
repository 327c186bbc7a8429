/*
 * Shows and edits one reminder setting for a connected bracelet, either the sedentary reminder or
 * the drink-water reminder, chosen by the "startType" intent extra. onCreate loads the stored
 * Longsit for that type, or builds a default one, and fills the switch, time and interval rows
 * from it. Each edit in onClick or the interval dialog changes that single shared Longsit and then
 * calls send, which pushes it to the bracelet and saves it under the key it was loaded from. Edits
 * are dropped whenever the bracelet command sender is null.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.ifit.android.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

/**
 * 久坐提醒页面
 */
public class LongsitActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvStartTime, tvEndTime, tvDuration;
    private Longsit longsit;
    private CheckBox switchLongsit;
    private View mask_v;

    /**
     * Any value other than 0 is treated as the drink-water case, both for labels and for the
     * storage key.
     */
    int type = 0;    //0 - 久坐提醒    1 - 饮水提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longsit);

        // A missing extra falls back to 0, the sedentary reminder.
        type = getIntent().getIntExtra("startType", 0);

        TextView tvName = findViewById(R.id.duration_time_name);
        TextView tvSwitch = findViewById(R.id.longsit_name);
        if(type == 0){
            initTitleBar(R.string.longsit_alarm);
            tvName.setText(R.string.longsit_duration);
            tvSwitch.setText(R.string.open_longsit_alarm);
        } else {
            initTitleBar(R.string.drink_water_alarm);
            tvName.setText(R.string.drinkwater_duration);
            tvSwitch.setText(R.string.open_drinkwater_alarm);
        }

        switchLongsit = findViewById(R.id.longsit_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvDuration = findViewById(R.id.duration_time_tv);

        mask_v = findViewById(R.id.mask_v);
        // The mask's id matches no case in onClick, so taps on it land in the default branch and
        // do nothing.
        mask_v.setOnClickListener(this);

        if(type == 0){
            longsit = (Longsit) Settings.bracelet().getObject("key_longsit");
        } else {
            longsit = (Longsit) Settings.bracelet().getObject("key_drinkwater");
        }

        // Only a stored object restores the switch; a freshly built default leaves the checkbox in
        // its layout state.
        if (longsit != null) {
            switchLongsit.setChecked(longsit.getMode() == SwithMode.ON);
        } else {
            // The default window is 08:00 to 18:00, with a 20-minute interval, which is the first
            // entry of the interval picker.
            longsit = new Longsit();
            longsit.setStartHour(8);
            longsit.setStartMin(0);
            longsit.setEndHour(18);
            longsit.setEndMin(0);
            longsit.setDuration(20);
        }
        // Any stored repeat value is overwritten with 127 on every open, and that value goes out
        // with the next send.
        longsit.setRepeat(127);
        // The mask is hidden only when the mode is ON.
        mask_v.setVisibility(longsit.getMode() == SwithMode.ON ? View.GONE : View.VISIBLE);

        // %02d pads each part, so hour 8 and minute 0 display as "08:00".
        tvStartTime.setText(String.format("%02d:%02d", longsit.getStartHour(), longsit.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", longsit.getEndHour(), longsit.getEndMin()));

        tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
    }

    /**
     * The parameter shadows the type field, and every caller passes the field. The command goes to
     * the device first and is then persisted, so storage mirrors the last value sent.
     */
    private void send(int type) {
        if(type == 0){
            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
            Settings.bracelet().putObject("key_longsit", longsit);
        } else {
            BraceletManager.getManager().getCmdSender().setDrinkWater(longsit);
            Settings.bracelet().putObject("key_drinkwater", longsit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_rl:
                ChoiceTimeDailog startDialog = new ChoiceTimeDailog(LongsitActivity.this, R.string.start_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        // Returning before the model or the text is touched discards the picked
                        // time, so the display keeps matching the stored value.
                        if (BraceletManager.getManager().getCmdSender() == null) return;
                        longsit.setStartHour((byte) hour);
                        longsit.setStartMin((byte) min);
                        tvStartTime.setText(String.format("%02d:%02d", hour, min));
                        send(type);
                    }
                };

                // Seeds the picker with the current values, so reopening shows the last choice.
                startDialog.initValue(longsit.getStartHour(), longsit.getStartMin());
                startDialog.showDialog();

                break;
            case R.id.end_time_rl:
                ChoiceTimeDailog endDialog = new ChoiceTimeDailog(LongsitActivity.this, R.string.end_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        if (BraceletManager.getManager().getCmdSender() == null) return;
                        longsit.setEndHour((byte) hour);
                        longsit.setEndMin((byte) min);
                        tvEndTime.setText(String.format("%02d:%02d", hour, min));
                        send(type);
                    }
                };

                endDialog.initValue(longsit.getEndHour(), longsit.getEndMin());
                endDialog.showDialog();
                break;
            case R.id.longsit_rl:
                if (BraceletManager.getManager().getCmdSender() == null) return;
                // The new state comes from inverting the checkbox, not from reading longsit's
                // mode.
                boolean isSwitchAction = !switchLongsit.isChecked();
                switchLongsit.setChecked(isSwitchAction);
                longsit.setMode(isSwitchAction ? SwithMode.ON : SwithMode.OFF);
                mask_v.setVisibility(isSwitchAction ? View.GONE : View.VISIBLE);
                send(type);

                break;
            case R.id.duration_time_rl:
                showDurationDialog();

                break;
            default:
                break;
        }
    }

    /**
     * 选择间隔时长
     */
    private void showDurationDialog() {
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View DialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = (Button) DialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = (Button) DialogView.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.dialog_title);

        dialogTitle.setText(getString(R.string.longsit_duration));
        if(type == 0){
            dialogTitle.setText(R.string.longsit_duration);
        } else {
            dialogTitle.setText(R.string.drinkwater_duration);
        }

        final LoopView loopView = (LoopView) DialogView.findViewById(R.id.loopView);

        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(DialogView)
                .create();

        ArrayList<String> data = new ArrayList<>();

        // Builds 51 entries (20, 22, ..., 120 minutes), so list index i stands for 20 + 2i
        // minutes.
        for (int i = 20; i <= 120; i += 2) {
            data.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(data);
        try {
            // Inverse of that mapping: 30 minutes gives (30 - 20) / 2 = 5, the "30" entry. An odd
            // value such as 25 truncates to 2 and shows 24, and anything below 20 is clamped to
            // index 0.
            int position = (longsit.getDuration() - 20) / 2;
            loopView.setCurrentPosition(position > 0 ? position : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no sender, the dialog stays open and nothing changes.
                if (BraceletManager.getManager().getCmdSender() == null) return;
                // getSelectedItem returns an index, so index 5 becomes 5 * 2 + 20 = 30 minutes.
                longsit.setDuration(loopView.getSelectedItem() * 2 + 20);
                tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
                send(type);
                builder.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog, leaving longsit and the displayed interval
                // untouched.
                builder.dismiss();
            }
        });
        builder.show();
    }

}
