/*
 * Holds the do-not-disturb window as a serializable bean: an on/off SwithMode and the start and
 * end times as separate hour and minute fields.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;
import java.io.Serializable;

/**
 * Do-not-disturb period.
 */
public class NotRemind implements Serializable {
    /**
     * Nothing here requires the end to come after the start, so a window such as 22:00 to 7:00 is
     * stored exactly as given.
     */
    private SwithMode opened;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;

    public SwithMode getOpened() {
        return opened;
    }

    public void setOpened(SwithMode opened) {
        this.opened = opened;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }
}
