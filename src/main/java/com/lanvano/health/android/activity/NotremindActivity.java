/*
 * Lets the user turn the bracelet's do-not-disturb window on or off and pick its start and end
 * times. onCreate loads the saved NotRemind from the bracelet settings under "key_notremind", or
 * builds a 22:00 to 08:00 default, and fills the switch, the mask and both time labels from it.
 * Each change in onClick edits that one shared NotRemind, sends it to the bracelet through the
 * command sender and saves it again under the same key. This keeps the screen, the device and
 * storage on one object.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvofen.ifit.android.R;

/**
 * 不提醒
 *
 */
public class NotremindActivity extends BaseActivity implements View.OnClickListener {

	private View        mask_v;
	private CheckBox    switchNotRemind;
	private TextView    tvStartTime, tvEndTime;
	private NotRemind   notRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notremind);
		initTitleBar(R.string.settings_notremind);
		switchNotRemind = (CheckBox) findViewById(R.id.notremind_switch);
		tvStartTime = (TextView) findViewById(R.id.start_time_tv);
		tvEndTime = (TextView) findViewById(R.id.end_time_tv);
		mask_v = findViewById(R.id.mask_v);
		mask_v.setOnClickListener(this);
		// A stored object keeps its own opened flag and times; only a missing one falls back to
		// the defaults below, with minutes left at whatever a new NotRemind starts with.
		notRemind = (NotRemind) Settings.bracelet().getObject("key_notremind");
		if (notRemind != null) {
			switchNotRemind.setChecked(notRemind.getOpened() == SwithMode.ON);
		} else {
			notRemind = new NotRemind();
			notRemind.setStartHour(22);
			notRemind.setEndHour(8);
		}
		// The mask shows whenever the window is not ON and is hidden when it is; the toggle in
		// onClick keeps the same rule.
		mask_v.setVisibility(notRemind.getOpened() == SwithMode.ON ? View.GONE : View.VISIBLE);
		// %02d pads to two digits, so the default hours 22 and 8 with zero minutes show as "22:00"
		// and "08:00".
		tvStartTime.setText(String.format("%02d:%02d", notRemind.getStartHour(), notRemind.getStartMin()));
		tvEndTime.setText(String.format("%02d:%02d", notRemind.getEndHour(), notRemind.getEndMin()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.notremind_rl:
				// Without a command sender the tap does nothing: the checkbox, mask and saved
				// object all stay as they were, so the screen only changes when the new setting is
				// also sent.
				if (BraceletManager.getManager().getCmdSender() != null) {
					boolean check = !switchNotRemind.isChecked();
					mask_v.setVisibility(check ? View.GONE : View.VISIBLE);
					switchNotRemind.setChecked(check);
					notRemind.setOpened(check ? SwithMode.ON : SwithMode.OFF);
					BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
					Settings.bracelet().putObject("key_notremind", notRemind);
				}
				break;
			case R.id.start_time_rl:
				ChoiceTimeDailog startDailog = new ChoiceTimeDailog(this, R.string.start_time) {

					@Override
					protected void onChoiceDuration(int hour, int minute) {
						if (BraceletManager.getManager().getCmdSender() != null) {
							// Hour and minute are cast to byte, which keeps any value up to 127
							// unchanged, so normal clock values pass through as picked.
							notRemind.setStartHour((byte) hour);
							notRemind.setStartMin((byte) minute);
							BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
							tvStartTime.setText(String.format("%02d:%02d", hour, minute));
							Settings.bracelet().putObject("key_notremind", notRemind);
						}
					}
				};
				// The dialog opens on the current start time, and its callback runs later, after
				// the user picks, so it edits the shared notRemind as it is at that moment.
				startDailog.initValue(notRemind.getStartHour(), notRemind.getStartMin());
				startDailog.showDialog();
				break;
			case R.id.end_time_rl:
				ChoiceTimeDailog endDailog = new ChoiceTimeDailog(this, R.string.end_time) {

					@Override
					protected void onChoiceDuration(int hour, int minute) {
						if (BraceletManager.getManager().getCmdSender() != null) {
							notRemind.setEndHour((byte) hour);
							notRemind.setEndMin((byte) minute);
							BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
							tvEndTime.setText(String.format("%02d:%02d", hour, minute));
							Settings.bracelet().putObject("key_notremind", notRemind);
						}
					}
				};
				endDailog.initValue(notRemind.getEndHour(), notRemind.getEndMin());
				endDailog.showDialog();
				break;
		}
	}

}
