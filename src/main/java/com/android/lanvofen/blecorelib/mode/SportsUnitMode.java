/*
 * METRIC is sent as 0 and IMPERIAL as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Units byte (0x13) is this ordinal.
 */
public enum SportsUnitMode {
    METRIC, IMPERIAL
}
