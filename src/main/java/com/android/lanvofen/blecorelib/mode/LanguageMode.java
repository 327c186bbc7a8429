/*
 * Two languages: CH is sent as 0 and EN as 1.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Language byte (0x16) is this ordinal.
 */
public enum LanguageMode {
    CH, EN
}
