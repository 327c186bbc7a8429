/*
 * Holds one alarm setting as a plain serializable bean: its ClockMode kind, an on/off SwithMode,
 * the time of day, a weekday repeat mask, the vibration length and the display text. Setters store
 * values exactly as given; no range is checked here.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import java.io.Serializable;

/**
 * One alarm: hour and munite (minute), repeat = weekday bit mask, vibrationTime in seconds, content = the text shown (0x0F).
 */
public class Alarm implements Serializable {
    /**
     * Stays null until setType is called, because nothing in this class supplies a default.
     */
    private ClockMode type;
    private SwithMode opened;
    private int hour;
    private int munite;
    /**
     * Each weekday is one bit, and callers build and read the mask themselves, since this class
     * only stores the int.
     */
    private int repeat;
    private int vibrationTime;
    private String content;

    public ClockMode getType() {
        return type;
    }

    public void setType(ClockMode type) {
        this.type = type;
    }

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMunite() {
        return munite;
    }

    public void setMunite(int munite) {
        this.munite = munite;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
