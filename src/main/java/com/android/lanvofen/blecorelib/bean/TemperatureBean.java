/*
 * Holds one body temperature reading as a serializable bean: a date string, the minute of the day,
 * the temperature as a float and the same moment as an epoch time.
 */
package com.android.lanvofen.blecorelib.bean;

import java.io.Serializable;

/**
 * One body temperature sample: hourMinutes = minute of the day, timestamps = epoch ms.
 */
public class TemperatureBean implements Serializable {
    private String date;
    private int hourMinutes;
    private float temperature;
    /**
     * A long is needed because epoch milliseconds exceed the int range. hourMinutes and this field
     * describe one moment in two forms, and the bean does not keep them in step.
     */
    private long timestamps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHourMinutes() {
        return hourMinutes;
    }

    public void setHourMinutes(int hourMinutes) {
        this.hourMinutes = hourMinutes;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }
}
