package com.android.lanvofen.blecorelib.mode;

/**
 * Vibration level byte (0x07) is this ordinal; no level is used yet.
 */
public enum NoticeLevelMode {

}
