/*
 * Step chart row for one label, with a selection flag.
 */
package com.lanvano.health.android.entity;

public class StepChartBean {
    public boolean isChecked;
    public String label;
    public int avgStep;//平均步数
    public int steps;//当天总步数
    public int calories;//卡路里
    public int distances;//距离
}
