/*
 * Holds one day's totals of steps, calories, distance and duration. The date is also split into
 * year, month, day and week-of-year columns so that rows can be filtered by week or month, and
 * every column can be read back.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One day's step summary (one row per date), stored through LitePal. Raw SQL reads it as
 * table steprowitem.
 */
public class StepRowItem extends DataSupport {

    private int id;
    /**
     * Keeping one row per date means an update must find the existing row for the date instead of
     * saving a new one.
     */
    private String date;
    private int year;
    private int month;
    private int day;
    private int weekOfYear;
    /**
     * The setters replace totals rather than add to them, so a caller merging new readings reads
     * the old value first.
     */
    private int step;
    private int calorie;
    private int distance;
    private int duration;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
