/*
 * Opening a writable database once makes SQLiteOpenHelper run WeatherDataHelper.onCreate when the
 * file is missing. Closing it straight away leaves just the prepared file.
 */
package com.lanvano.health.android.database.weather;

import android.content.Context;

/**
 * Prepares the weather database at start-up.
 */
public class DatabaseUtil {

    /**
     * Creates the weather database with its schema on first run; later runs find it in place.
     */
    public static void packDataBase(Context context) {
        new WeatherDataHelper(context).getWritableDatabase().close();
    }
}
