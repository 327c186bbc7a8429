/*
 * For example, a received 2 is read as FEMALE, the same as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * The profile's sex; the band sends 0 for MALE and anything else for FEMALE.
 */
public enum SexMode {
    MALE, FEMALE
}
