/*
 * Holds the summary of one finished workout behind getters only: start and end as long values, the
 * SportsMode, durations, step, distance and calorie totals, a float speed, three short fields and
 * the maximum and average heart rate. No code here assigns the fields.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SportsMode;
import java.io.Serializable;

/**
 * The result of one workout; the app uploads it with these field sizes.
 */
public class SportsReult implements Serializable {
    private long startTime;
    private long endTime;
    private SportsMode sportsState;
    private int duration;
    private int step;
    private int distance;
    private int calorie;
    private int sportsTime;
    private float speed;
    /**
     * pi, buping and bufu are shorts rather than ints, which matches the upload field sizes that
     * the class comment refers to.
     */
    private short pi;
    private short buping;
    private short bufu;
    private int maxHeart;
    private int avgHeart;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public SportsMode getSportsState() {
        return sportsState;
    }

    public int getDuration() {
        return duration;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public float getSpeed() {
        return speed;
    }

    public short getPi() {
        return pi;
    }

    public short getBuping() {
        return buping;
    }

    public short getBufu() {
        return bufu;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public int getAvgHeart() {
        return avgHeart;
    }
}
