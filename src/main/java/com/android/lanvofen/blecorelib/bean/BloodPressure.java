/*
 * Holds one blood pressure reading as a serializable bean: a date string, the minute of the day it
 * was taken and the low and high values.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * One blood pressure sample; timestamps = minute of the day.
 */
public class BloodPressure implements Serializable {
    private String date;
    private int timestamps;
    /**
     * low and high are stored separately, and nothing here checks that low is below high.
     */
    private int low;
    private int high;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
