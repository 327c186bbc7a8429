/*
 * A LitePal row for one finished workout as reported by the bracelet. It holds start and end
 * times, average and maximum heart rate, pace, speed, calories, distance and step count. The SN
 * ties it to a bracelet, and mode records the kind of workout.
 */
package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * One workout result from the bracelet, keyed by start time and the bracelet's SN. minit is the
 * duration in seconds; mode is the SportsState ordinal.
 */
public class SportsResultItem extends DataSupport {

    /**
     * Assigned by LitePal on save, so there is no setter.
     */
    private int id;
    private String sn;
    /**
     * Held as a long, unlike the int minute-of-day columns of the reading tables, so a full time
     * value fits.
     */
    private long startTime;
    private long endTime;
    private int averageHeartRate;
    /**
     * averagePace, sportMinit and stepNum have setters only, so this class never reads them back.
     */
    private int averagePace;
    /**
     * The only float column; every other measure is a whole number.
     */
    private float averageSpeed;
    private int calorie;
    private int distance;
    private int maxHeartRate;
    private int minit;
    /**
     * Stored as an ordinal, so the order of the SportsState constants fixes what saved rows mean,
     * and reordering them relabels old workouts.
     */
    private int mode;
    private int sportMinit;
    private int stepNum;

    public int getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setAveragePace(int averagePace) {
        this.averagePace = averagePace;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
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

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinit() {
        return minit;
    }

    public void setMinit(int minit) {
        this.minit = minit;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSportMinit(int sportMinit) {
        this.sportMinit = sportMinit;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }
}
