/*
 * Forwards straight to android.util.Log; the one-argument forms use the fixed tag, and the
 * two-argument forms use the caller's tag.
 */
package com.lanvofen.commcenter.utils;

import android.util.Log;

/**
 * Log wrapper of the library; messages without a tag go under "CommCenter".
 */
public class CommCenterLog {

    private static final String TAG = "CommCenter";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
