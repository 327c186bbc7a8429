/*
 * Sixteen pages fill a 16-bit mask exactly. For example, HEARTRATE has ordinal 6, so it is bit 6
 * and item 7.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Screen pages (0x0C): bit i of the mask and item number i + 1 are the page of ordinal i.
 */
public enum DisplayMode {
    STEP, SLEEP, CALORIE, POWER, DISTANCE, FINDPHONE, HEARTRATE, STOPWATCH, BLOODOXYGEN, BLOODPRESSURE, MESSAGE, SETTING, SPORT, MUSIC, PHOTO, WEATHER
}
