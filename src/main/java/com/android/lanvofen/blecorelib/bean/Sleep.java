/*
 * Holds one sleep segment as a serializable bean: its SleepMode, its start and end minute of the
 * day and a date string.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SleepMode;
import java.io.Serializable;

/**
 * One sleep segment; timestamps are minutes of the day.
 */
public class Sleep implements Serializable {
    private SleepMode mode;
    /**
     * Nothing here orders the start and end, so a segment that crosses midnight, such as 1380 to
     * 60, is stored exactly as given.
     */
    private int startTimestamps;
    private int endTimestamps;
    private String date;

    public SleepMode getMode() {
        return mode;
    }

    public void setMode(SleepMode mode) {
        this.mode = mode;
    }

    public int getStartTimestamps() {
        return startTimestamps;
    }

    public void setStartTimestamps(int startTimestamps) {
        this.startTimestamps = startTimestamps;
    }

    public int getEndTimestamps() {
        return endTimestamps;
    }

    public void setEndTimestamps(int endTimestamps) {
        this.endTimestamps = endTimestamps;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
