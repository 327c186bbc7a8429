/*
 * Sends socket trace lines to the log with an hour stamp in front; nothing is written to disk.
 */
package com.lanvofen.commcenter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Trace of the socket life, each line stamped with the hour it belongs to.
     */
    public static void LogWriteByHour(String tag, String msg) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String hour = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
        CommCenterLog.d(tag, hour + " " + msg);
    }
}
