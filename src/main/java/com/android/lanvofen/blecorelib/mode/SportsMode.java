/*
 * Four workout types. For example, RUN is 1 in 0x22 records and 2 in 0x17.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Workout type: the ordinal in 0x22 records, ordinal + 1 in 0x17 and workout results; the app's sport icons and names follow this order.
 */
public enum SportsMode {
    WALK, RUN, RIDING, CLIMBING
}
