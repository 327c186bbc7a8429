/*
 * Creates the Country and City tables when the database file is first made. Country rows are keyed
 * by countryid, and City rows point back to a country through their own countryid column.
 */
package com.lanvano.health.android.database.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The weather database that WeatherDao reads: the tables Country and City. No rows ship with the
 * app (the city lists come from the server), so this holds the schema only.
 */
public class WeatherDataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "weather.db";
    /**
     * A higher version makes SQLiteOpenHelper call onUpgrade, which leaves the tables unchanged,
     * so raising it alone alters no schema.
     */
    private static final int DB_VERSION = 1;

    public WeatherDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Country (countryid INTEGER PRIMARY KEY, namech TEXT, nameen TEXT, enfirst TEXT, continent INTEGER)");
        // City.countryid is a plain column with no foreign key clause, so SQLite does not check
        // that the country exists.
        db.execSQL("CREATE TABLE City (id INTEGER PRIMARY KEY, countryid INTEGER, namech TEXT, nameen TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
