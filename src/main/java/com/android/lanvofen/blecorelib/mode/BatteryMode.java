/*
 * Each value names one battery state that a decoded reply can report.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Battery state byte of 0x27.
 */
public enum BatteryMode {
    NORMAL, CHARGING, FULL
}
