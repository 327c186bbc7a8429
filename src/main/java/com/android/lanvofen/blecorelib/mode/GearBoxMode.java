package com.android.lanvofen.blecorelib.mode;

/**
 * Gearbox state byte (0x12); no state is used yet.
 */
public enum GearBoxMode {

}
