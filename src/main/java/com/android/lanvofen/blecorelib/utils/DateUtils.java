/*
 * Date helpers for band records. One moves late-evening times to the previous day; the other turns
 * a date and time string into epoch milliseconds. Both return a fallback instead of throwing when
 * parsing fails.
 */
package com.android.lanvofen.blecorelib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * From minute 1260 (21:00) on, a record belongs to the night of the day before.
     */
    public static String getDateYMD(String date, int timestamps) {
        // For example, minute 1290 (21:30) returns the day before, while minute 1259 returns the
        // date unchanged.
        if (timestamps >= 21 * 60) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(date));
                // Calendar handles month and year rollover, so the first of a month becomes the
                // last day of the month before.
                calendar.add(Calendar.DATE, -1);
                return format.format(calendar.getTime());
            } catch (ParseException e) {
                // An unparsable date is returned exactly as given.
                return date;
            }
        }
        return date;
    }

    /**
     * "yyyy-MM-dd HH:mm" in the default time zone to epoch ms; 0 when it cannot be parsed.
     */
    public static long getTimeLong(String dateTime) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
            return d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
