/*
 * Holds the sedentary reminder settings as a serializable bean: an on/off SwithMode, the start and
 * end of the active window as separate hour and minute fields, a weekday repeat mask and the
 * reminder interval. Values are stored as given.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;
import java.io.Serializable;

/**
 * Sedentary reminder: active between start and end, on the weekdays of the repeat mask, every duration minutes.
 */
public class Longsit implements Serializable {
    private SwithMode mode;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private int repeat;
    /**
     * The interval is in minutes. For example, 60 with a window from 9:00 to 12:00 reminds each
     * hour within that window. Nothing here checks that the start is before the end.
     */
    private int duration;

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
