/*
 * Five sync choices. For example, BLOODOXYGEN is sent as 3.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * History sync request (0x20): the ordinal, ALL is sent as 0xFF.
 */
public enum SyncDataMode {
    CLOSE, HEARTRATE, BLOODPRESSURE, BLOODOXYGEN, ALL
}
