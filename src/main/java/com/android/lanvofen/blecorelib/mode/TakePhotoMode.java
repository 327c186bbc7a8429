/*
 * IN is sent as 0 and OUT as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Camera byte (0x81) is this ordinal.
 */
public enum TakePhotoMode {
    IN, OUT
}
