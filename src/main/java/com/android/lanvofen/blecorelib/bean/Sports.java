/*
 * Holds one step record as a serializable bean: a date string, the minute of the day, the
 * SportsMode, the time spent and the step, distance and calorie totals. All values are stored
 * unchecked.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SportsMode;
import java.io.Serializable;

/**
 * One step record: timestamps = minute of the day, sportsTime in minutes.
 */
public class Sports implements Serializable {
    private String date;
    /**
     * For example, 18:45 is stored as 18 * 60 + 45 = 1125.
     */
    private int timestamps;
    private SportsMode mode;
    /**
     * Kept in whole minutes, separately from the minute of day, so the two can be filled
     * independently.
     */
    private int sportsTime;
    private int step;
    private int distance;
    private int calorie;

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

    public SportsMode getMode() {
        return mode;
    }

    public void setMode(SportsMode mode) {
        this.mode = mode;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}
