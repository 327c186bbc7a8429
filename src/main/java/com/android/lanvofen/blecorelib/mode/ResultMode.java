/*
 * For example, code 2 is WAIT, while any code of 3 or more reads as FAIL.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Bind result byte (0x61); codes past the end are read as FAIL.
 */
public enum ResultMode {
    SUCCESS, FAIL, WAIT
}
