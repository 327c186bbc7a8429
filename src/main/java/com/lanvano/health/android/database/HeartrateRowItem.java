/*
 * Stores one bracelet heart rate reading in LitePal. initHeartRate copies the date, minute of day
 * and value straight from the library's Heartrate bean, and LitePal assigns id on save.
 */
package com.lanvano.health.android.database;

import com.android.lanvofen.blecorelib.bean.Heartrate;

import org.litepal.crud.DataSupport;

/**
 * One heart rate reading, keyed by date and minute of day (timestamps).
 */
public class HeartrateRowItem extends DataSupport {

    private int id;
    private String date;
    private int timestamps;
    private int heartrate;

    /**
     * Copies without checks, so whatever the bean holds, including a null date, goes into the row.
     */
    public void initHeartRate(Heartrate heartrate) {
        setDate(heartrate.getDate());
        setTimestamps(heartrate.getTimestamps());
        setHeartrate(heartrate.getHeartrate());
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

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
