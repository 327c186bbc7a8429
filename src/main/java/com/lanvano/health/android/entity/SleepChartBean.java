package com.lanvano.health.android.entity;

/**
 * Sleep chart values for one label as integers, plus a selection flag.
 */
public class SleepChartBean {
    public String label;
    public int deepSleep;
    public int lightSleep;
    public int wakeSleep;
    public int daySleep;
    public int inSleepTime;
    public int outSleepTime;
    public boolean checked;
}
