/*
 * Seven items take bits 0 to 6. For example, DATE is bit 3, value 0x08.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Bit i of the time style mask (0x0D) is the item of ordinal i.
 */
public enum TimeStyleMode {
    TIME, BLUETOOTH, BATTERY, DATE, WEEK, STEP, HEARTRATE
}
