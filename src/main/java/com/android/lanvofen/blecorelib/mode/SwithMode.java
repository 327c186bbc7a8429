/*
 * A plain two-state value used wherever a setting is turned on or off.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Sent and read as its ordinal: OFF = 0, ON = 1.
 */
public enum SwithMode {
    OFF, ON
}
