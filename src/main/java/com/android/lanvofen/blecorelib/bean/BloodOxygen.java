/*
 * Holds one blood oxygen reading as a serializable bean: a date string, the minute of the day it
 * was taken and the value, all stored without checks.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * One SpO2 sample; timestamps = minute of the day.
 */
public class BloodOxygen implements Serializable {
    private String date;
    /**
     * Ranges 0 to 1439; for example 8:30 is 8 * 60 + 30 = 510.
     */
    private int timestamps;
    private int value;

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

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
