/*
 * Two sync phases; only status 1 means FINISH.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Sync status byte (0x21): 1 = FINISH.
 */
public enum SyncStatusMode {
    START, FINISH
}
