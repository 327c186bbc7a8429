/*
 * Holds one live sample of a running workout as a serializable bean: a long timestamp, the
 * duration, distance and calorie counts so far, the current heart rate and two speed values.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * Live data of a running workout (0x18).
 */
public class SprotProcessBean implements Serializable {
    private long timestamp;
    private int duration;
    private int distance;
    private int calorie;
    private int heartRate;
    /**
     * peiSpeed is an int while speed is a float. They are separate fields, and nothing here
     * converts one into the other.
     */
    private int peiSpeed;
    private float speed;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPeiSpeed() {
        return peiSpeed;
    }

    public void setPeiSpeed(int peiSpeed) {
        this.peiSpeed = peiSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
