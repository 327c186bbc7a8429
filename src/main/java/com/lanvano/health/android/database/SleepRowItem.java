/*
 * A LitePal row summing up one night of sleep. It holds the minutes of deep, light and awake
 * sleep, the total duration, the start and end as minutes of the day, and the night's segment list
 * as JSON text. The date is also split into year, month, day and week-of-year columns, so rows can
 * be picked by week or month with plain column filters.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One night's sleep (one row per date). Times are minutes of the day; detail is the Gson JSON of
 * the night's List<Sleep>. Raw SQL reads it as table sleeprowitem.
 */
public class SleepRowItem extends DataSupport {

    /**
     * Assigned by LitePal when the row is saved.
     */
    private int id;
    private String date;
    private int year;
    private int month;
    private int day;
    private int weekOfYear;
    private int deepSleep;
    private int lightSleep;
    private int wakeSleep;
    /**
     * Stored as its own column rather than computed from the three phase totals, so whoever writes
     * the row keeps them in step.
     */
    private int sleepDuration;
    /**
     * As a minute of the day, the value lies between 0 and 1439.
     */
    private int startTime;
    private int endTime;
    /**
     * Stored exactly as given; reading it back needs the same Gson element type, a List of Sleep.
     */
    private String detail;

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

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getWakeSleep() {
        return wakeSleep;
    }

    public void setWakeSleep(int wakeSleep) {
        this.wakeSleep = wakeSleep;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
