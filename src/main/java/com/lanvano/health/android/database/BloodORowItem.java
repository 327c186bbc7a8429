/*
 * A LitePal row for one blood oxygen value. It stores the date string next to its year, month, day
 * and week-of-year parts, so rows can be filtered on any of them.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One blood oxygen reading, keyed by date and minute of day (timestamps).
 */
public class BloodORowItem extends DataSupport {

    /**
     * LitePal assigns this id when the row is saved, which is why it has no setter.
     */
    private int id;
    private String date;
    /**
     * The split date columns have setters only; callers must set them from the same day as date,
     * because nothing here derives one from the other.
     */
    private int year;
    private int month;
    private int day;
    private int weekOfYear;
    private int value;
    private int timestamps;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }
}
