/*
 * Five kinds of report that an update can produce while it runs or ends.
 */
package com.android.lanvofen.blecorelib.mode;

/**
 * Progress reports of a firmware or watch-face update.
 */
public enum OtaMode {
    START, PROGRESS, FINISH, ERROR, REJECT
}
