/*
 * Each sleep record holds exactly one of these three states.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Sleep state byte of the 0x23 records.
 */
public enum SleepMode {
    DEEP, LIGHT, WAKE
}
