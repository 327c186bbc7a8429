/*
 * Two alarm kinds: GENERAL has ordinal 0 and DRINK has ordinal 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Alarm type byte (0x03/0x0F).
 */
public enum ClockMode {
    GENERAL, DRINK
}
