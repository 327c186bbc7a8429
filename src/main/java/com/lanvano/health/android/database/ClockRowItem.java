/*
 * Persists one bracelet alarm as plain ints so that LitePal can store it. initClock copies a
 * bracelet-library Alarm field by field and turns its two enum values into ordinals.
 */
package com.lanvano.health.android.database;

import com.android.lanvofen.blecorelib.bean.Alarm;

import org.litepal.crud.DataSupport;

/**
 * One alarm clock. repeat is a bit mask of the days (0x7F = every day); opened is a SwithMode
 * ordinal and type a ClockMode ordinal.
 */
public class ClockRowItem extends DataSupport {

    private int id;
    private int hour;
    private int minute;
    /**
     * One bit per day of the week, so only the low seven bits carry meaning.
     */
    private int repeat;
    private int opened;
    private int type;

    public void initClock(Alarm alarm) {
        setHour(alarm.getHour());
        setMinute(alarm.getMunite());
        setRepeat(alarm.getRepeat());
        // Ordinals follow enum declaration order, so reordering the SwithMode or ClockMode
        // constants changes the meaning of rows already stored.
        setOpened(alarm.getOpened().ordinal());
        setType(alarm.getType().ordinal());
    }

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
