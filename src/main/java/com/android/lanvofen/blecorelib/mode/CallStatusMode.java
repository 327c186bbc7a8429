/*
 * Two call actions: ANSWER has ordinal 0 and HANGUP has ordinal 1, matching the byte values above.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Call control byte (0x83): 0 = answer, 1 = hang up.
 */
public enum CallStatusMode {
    ANSWER, HANGUP
}
