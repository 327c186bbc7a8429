/*
 * Sports session record that keeps every metric, time and sync status as a String. Callers must
 * parse numbers themselves, and nothing here is derived or checked.
 */
package com.lanvano.health.android.entity;

public class SportsRecorderBean {

    public String sn;
    public String type;
    public String startTime;
    public String endTime;
    public String step;
    public String distance;
    public String circle;
    public String calorie;
    public String sportMinit;
    public String averageSpeed;
    public String stepRate;
    public String maxSpeed;
    public String averagePace;
    public String averageHight;
    public String maxHight;
    public String minHight;
    public String upDistance;
    public String downDistance;
    public String maxHeartRate;
    public String minit;
    public String averageHeartRate;
    public String stepPerDis;
    public String uploadStatus;
    public String stravaStatus;
}
