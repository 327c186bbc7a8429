/*
 * Abstract date-choice dialog. onCreate loads the layout, applies an optional title resource, runs
 * the initValue hook so subclasses can preset datePicker, and then wires the buttons. Cancel
 * closes the dialog and calls onCancel; OK closes it and passes the picker's year, month and day
 * strings to onChoiceDuration, which every subclass must implement.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvofen.ifit.android.R;

public abstract class ChoiceDateDailog extends BaseDialog {
	private int title;

	public ChoiceDateDailog(Context context) {
		super(context, R.style.dialog_style_holo);
	}

	public ChoiceDateDailog(Context context, int id) {
		super(context,R.style.dialog_style_holo);
		this.title = id;
	}
	
	protected ChoiceDateDailog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	
	public DatePicker datePicker;
	private TextView dialog_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice_date);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		// A title id of 0, which the one-argument and listener constructors leave in place, keeps
		// the layout's own title text.
		if(title != 0){
			dialog_title.setText(title);
		}
		initValue();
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
						onChoiceDuration(datePicker.getYearString(), String.valueOf(datePicker.getMonthString()),
								String.valueOf(datePicker.getDayString()));
					}
				});
	}

	protected void onCancel(){};

	protected abstract void onChoiceDuration(String year,String month,String day);
	
	protected void initValue(){};
}
