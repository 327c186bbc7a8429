/*
 * Every call opens the same private preferences file, so library and app settings share one key
 * space; writes use apply, which updates memory at once and writes to disk later.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared settings of the library and the app, in one preferences file.
 */
public class SPUtils {

    private static final String FILE_NAME = "commcenter_config";

    /**
     * getSharedPreferences caches one instance per name, so calling it on each access does not
     * reread the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply returns before the disk write, but a read straight after still sees the value.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is not set.
     */
    public static String getStringValue(Context context, String key) {
        // A key that was stored with another type throws ClassCastException.
        return sp(context).getString(key, "");
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /**
     * Stores the value under its own type; any other object as its string.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Types are checked in order; anything else, a Double or null included, is stored as
        // String.valueOf, so null becomes the text "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // One apply for the single put.
        editor.apply();
    }
}
