/*
 * Consecutive int codes, zero to three, for all-day detection kinds. Each is an offset of the
 * first constant, so changing it shifts all four.
 */
package com.lanvano.health.android.entity;

public class AllDayDetectType {

    /**
     * 心率
     */
    public static final int HEARRATE = 0;

    /**
     * 血压
     */
    public static final int BLOODPRESSURE = HEARRATE + 1;

    /**
     * 血氧
     */
    public static final int BLOODOXYGEN = HEARRATE + 2;

    /**
     * 体温
     */
    public static final int TEMPERATURE = HEARRATE + 3;


}
