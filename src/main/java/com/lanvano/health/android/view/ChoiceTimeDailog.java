/*
 * Abstract time-choice dialog that shows a TimePicker and lets callers set an initial hour and
 * minute. On OK it hands the chosen hour and minute to onChoiceDuration; on cancel it calls
 * onCancel.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

public abstract class ChoiceTimeDailog extends BaseDialog {
	private int title;
	public TextView dialog_title;
	private TimePicker timePicker;
	private int hour,minute;

	public ChoiceTimeDailog(Context context) {
		super(context, R.style.dialog_style_holo);
	}

	public ChoiceTimeDailog(Context context, int id) {
		super(context, R.style.dialog_style_holo);
		this.title = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice_time);
		timePicker = (TimePicker) findViewById(R.id.date_picker);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		if(title != 0){
			dialog_title.setText(title);
		}
		// Replays values given to initValue before the dialog was created, while timePicker was
		// still null; without such a call the picker gets 0 and 0.
		initValue(hour,minute);
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						onCancel();
					}
				});
		findViewById(R.id.dialog_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						onChoiceDuration(timePicker.getHour(), timePicker.getMinute());
					}
				});
	}

	protected void onCancel(){};

	protected abstract void onChoiceDuration(int hour, int min);

	/**
	 * Returns this for chaining. initValue(7, 30) before show only stores the pair; after creation
	 * it also moves the picker.
	 */
	public ChoiceTimeDailog initValue(int hour, int min){
		this.hour = hour;
		this.minute = min;
		if(timePicker != null){
			timePicker.setHour(hour);
			timePicker.setMinute(min);
		}
		return this;
	};
}
