/*
 * Has the same simple name as the platform picker it extends; the constructor switches it to
 * 24-hour mode, so hours run 0 to 23 with no AM/PM control.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hour and minute picker of the clock and time dialogs: the platform's picker, in 24-hour
 * mode (getHour, getMinute, setHour, setMinute).
 */
public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }
}
