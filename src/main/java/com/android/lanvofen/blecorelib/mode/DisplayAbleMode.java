/*
 * For example, ENABLE sets a page's bit to 1 and DISABLE sets it to 0.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * A screen page's enable bit is this ordinal.
 */
public enum DisplayAbleMode {
    DISABLE, ENABLE
}
