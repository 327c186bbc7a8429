/*
 * Two static flags decide whether each call reaches android.util.Log. Both start on until init
 * replaces them. They are shared by every caller, so init affects the whole process. d and i both
 * follow the debug flag.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.util.Log;

/**
 * The library's log: d and i print while debug logs are on, e while error logs are on.
 */
public class DebugLogger {
    private static boolean debug = true;
    private static boolean error = true;

    public static void init(Context context, boolean debugEnabled, boolean errorEnabled) {
        debug = debugEnabled;
        error = errorEnabled;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
