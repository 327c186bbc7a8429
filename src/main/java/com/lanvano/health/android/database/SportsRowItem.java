/*
 * A LitePal row for one step record from the bracelet. initSports copies the Sports bean's date,
 * minute of day, steps, calories, distance and active time field by field, and LitePal assigns id.
 */
package com.lanvano.health.android.database;

import com.android.lanvofen.blecorelib.bean.Sports;

import org.litepal.crud.DataSupport;

/**
 * One step record from the bracelet, keyed by date and minute of day (timestamps).
 */
public class SportsRowItem extends DataSupport {

    private int id;
    private String date;
    private int timestamps;
    private int step;
    private int calorie;
    private int distance;
    private int sportsTime;

    /**
     * Nothing here checks for an existing row with the same date and timestamps, so callers must
     * avoid saving a record twice.
     */
    public void initSports(Sports sports) {
        setDate(sports.getDate());
        setTimestamps(sports.getTimestamps());
        setStep(sports.getStep());
        setCalorie(sports.getCalorie());
        setDistance(sports.getDistance());
        // Copied as the bracelet reports it, with no unit conversion in this class.
        setSportsTime(sports.getSportsTime());
    }

    public int getId() {
        return id;
    }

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }
}
