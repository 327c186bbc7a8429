/*
 * Checks that step records and daily summaries, saved through LitePal, read back through each
 * query form that the step screens use. It also checks that Settings keeps a serialized object
 * under a key and returns null once a string has replaced it. Every record uses the date
 * 2024-03-05, so each where clause filters on that date or on a range or month containing it.
 */
package com.lanvano.health.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The minute is stored as timestamps, and distance is step / 2 by integer division, so 1000
     * steps give 500 and 2500 give 1250.
     */
    private static SportsRowItem record(int minute, int step) {
        SportsRowItem item = new SportsRowItem();
        item.setDate("2024-03-05");
        item.setTimestamps(minute);
        item.setStep(step);
        item.setDistance(step / 2);
        return item;
    }

    /** A day's records and summary as MainActivity stores them, read back as the step screens do. */
    @Test
    public void dayOfStepsReadBackByTheScreensQueries() {
        // saveOrUpdate updates the rows that match both date and timestamps and inserts a row only
        // when none match, so the pair works as the record's key.
        record(480, 1000).saveOrUpdate("date=? AND timestamps=?", "2024-03-05", "480");
        record(540, 2500).saveOrUpdate("date=? AND timestamps=?", "2024-03-05", "540");
        // the bracelet resends the 09:00 record with more steps: the row is updated, not added
        record(540, 3000).saveOrUpdate("date=? AND timestamps=?", "2024-03-05", "540");
        StepRowItem day = new StepRowItem();
        day.setDate("2024-03-05");
        day.setStep(2500);
        // The summary is saved and then read back by date and updated through its own id, so one
        // summary row remains for the day with 3000 steps.
        day.save();
        StepRowItem stored = DataSupport.where("date=?", "2024-03-05").find(StepRowItem.class).get(0);
        stored.setStep(3000);
        stored.update(stored.getId());

        List<SportsRowItem> list = DataSupport.where("date=?", "2024-03-05").order("timestamps desc").find(SportsRowItem.class);
        assertEquals(2, list.size());
        // In descending timestamp order the 540 row comes first, and it holds the 3000 from the
        // resend and not the 2500.
        assertEquals(3000, list.get(0).getStep());
        // findLast returns the row with the highest id. The update kept the 540 row's id, so it is
        // still the last row inserted.
        assertEquals(540, DataSupport.findLast(SportsRowItem.class).getTimestamps());
        assertEquals(1, DataSupport.where("strftime('%Y-%m', date) = ?", "2024-03").find(StepRowItem.class).size());

        // This raw query addresses the table by its lowercase name and ranges on date strings,
        // which works because yyyy-MM-dd text sorts the same way as the dates.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem WHERE date>=? AND date<=? ORDER BY date asc", "2024-03-04", "2024-03-10");
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals(3000, cursor.getInt(cursor.getColumnIndex("step")));
        cursor.close();
    }

    @Test
    public void settingsKeepSerializableListAcrossInstances() {
        Settings.bracelet().putObject("key_weather_city", new ArrayList<>(Arrays.asList("Paris", "Lyon")));
        assertEquals(Arrays.asList("Paris", "Lyon"), Settings.bracelet().getObject("key_weather_city"));
        Settings.bracelet().putString("key_weather_city", "not an object");
        // After a plain string overwrites the key, getObject returns null instead of throwing.
        assertNull(Settings.bracelet().getObject("key_weather_city"));
    }
}
