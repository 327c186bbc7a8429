/*
 * Holds one heart rate reading as a serializable bean: a date string, the minute of the day it was
 * taken and the beats value.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * One heart rate sample; timestamps = minute of the day.
 */
public class Heartrate implements Serializable {
    private String date;
    /**
     * For example, 13:05 is stored as 13 * 60 + 5 = 785.
     */
    private int timestamps;
    private int heartrate;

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

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
