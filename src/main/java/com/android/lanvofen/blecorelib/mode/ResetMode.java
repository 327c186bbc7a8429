/*
 * There is only one reset kind, so the reset byte is always 0.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Reset byte (0x09) is this ordinal.
 */
public enum ResetMode {
    FACTORY
}
