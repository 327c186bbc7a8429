/*
 * The three workout states that a 0x17 reply can carry.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Workout state byte of 0x17.
 */
public enum SportsState {
    STOP, START, PAUSE
}
