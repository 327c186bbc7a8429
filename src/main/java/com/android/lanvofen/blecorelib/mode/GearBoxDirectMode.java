package com.android.lanvofen.blecorelib.mode;

/**
 * Gearbox direction byte (0x11); no direction is used yet.
 */
public enum GearBoxDirectMode {

}
