/*
 * Static helpers that format, parse and shift dates and durations for display. Each method builds
 * its own SimpleDateFormat or Calendar per call, so patterns follow the device's default locale
 * and time zone (timeFormat aside, which uses Locale.CHINA) and no formatter is shared between
 * calls. Parsing helpers catch ParseException and return null or 0, while those taking a timestamp
 * string let Long.valueOf throw on non-numeric text. Duration helpers split a count into hours,
 * minutes and seconds with integer division, each expecting its own input unit, and a few fill
 * string resources through a Context.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lanvofen.ifit.android.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式的工具类
 */
public class TimeUtils {
    /**
     * 获取时间
     */
    public static String getTime() {
        //yyyy-MM-dd HH:mm:ss
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * time must be decimal milliseconds since the epoch; non-numeric text throws
     * NumberFormatException, which is not caught here.
     */
    public static String getTime(String time) {
        //yyyy-MM-dd HH:mm:ss
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = Long.valueOf(time);
        String formatted = format.format(new Date(millis));
        return formatted;
    }


    /**
     * 获取当前时间
     */
    public static String getTimeYMD() {
        //yyyyMMdd
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * 根据传进的时间返回一个格式化的时间字符串
     *
     * @param sportTime 运动时间
     */
    public static String getSportDateTime(long sportTime) {
        SimpleDateFormat df2 = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat df3 = new SimpleDateFormat("MM/dd");
        Calendar calendar = Calendar.getInstance();
        String myDate;

        // A zero timestamp means no time was given: it shows today's date as MM/dd with no clock
        // part, while any other value, negatives included, is formatted as MM/dd HH:mm.
        if (sportTime != 0) {
            calendar.setTimeInMillis(sportTime);
            myDate = df2.format(calendar.getTime());
        } else
            myDate = df3.format(calendar.getTime());
        return myDate;

    }

    /*====================yyyyMMdd=================*/

    public static Date string2Date(String dateStr) {
        // Shortcut for eight-digit compact dates; failure handling is that of the two-argument
        // overload.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return string2Date(dateStr, fmt);
    }

    /**
     * 将字符串转换为日期.
     */
    public static Date string2Date(String dateStr, DateFormat fmt) {
        try {
            return fmt.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing failed, so callers must check for null before using the Date.
        return null;
    }

    /*====================yyyyMMdd=================*/

    /**
     * 时间戳转换为时间yyyy年mm月dd日
     */
    public static String timestamptoDate(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        // Same as getTime(String) but prints year, month and day with Chinese unit characters;
        // non-numeric input throws.
        long millis = Long.valueOf(timestamp);
        String formatted = format.format(new Date(millis));
        return formatted;
    }

    public static String timestamptoDate1(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long millis = Long.valueOf(timestamp);
        String formatted = format.format(new Date(millis));
        return formatted;
    }

    /**
     * 获取自定义的月份 ，小于0为当前月往前推移
     */
    public static String getCustomDate(int month) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves by whole months and clamps the day when the target month is shorter;
        // e.g. -1 gives the same day one month earlier, formatted as yyyyMMdd.
        calendar.add(Calendar.MONTH, month);
        return getTimeYMD(calendar.getTime());
    }

    /**
     * 根据当前日期判断是否需要加一天
     *
     * @param date 表示当前时间
     * @param day  表示加的天数,可以为负数.
     * @return 加或减day后的日期.
     */
    public static Date getCustomDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // day may be negative, and Calendar.add rolls over month and year boundaries as needed.
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * yyyyMMdd 格式化时间
     */
    public static String getTimeYMD(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    public static String getTimeMM(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }


    public static String timeFormat(long millisecond, String pattern) {
        // Unlike the other helpers this pins Locale.CHINA, which matters for locale-dependent
        // pattern letters such as month or weekday names; an invalid pattern makes the constructor
        // throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return simpleDateFormat.format(new Date(millisecond));
    }

    //获得年月日

    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    public static String formatPhotoDate(String path) {
        File file = new File(path);
        // Uses the file's last-modified time; a path that does not exist yields a fixed fallback
        // string instead of null.
        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }
        return "1970-01-01";
    }


    /**
     * String yyyy-MM-dd 转换为yyyy
     */
    public static String yyyy_MM_dd2yyyy(String sDate) {
        String date = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // date stays null, and is returned as null, when sDate does not parse as yyyy-MM-dd.
            Date mDate = formatter2.parse(sDate);
            date = formatter1.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取当前年份 yyyy
     */
    public static String getCurYear() {
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy");
        String date = formatter1.format(new Date());
        return date;
    }

    /**
     * 获取当前年月 yyyy-MM
     */
    public static String getCurYearMouth() {
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM");
        String date = formatter1.format(new Date());
        return date;
    }


    /**
     * 根据传进的毫秒数返回格式化的时间
     *
     * @param time 毫秒
     */
    public static String generateTime(long time) {
        // time is in milliseconds and hours are not wrapped at 24. Example: 3,723,000 ms gives
        // 3723 s, split into 3 s, 2 min and 1 h, so "01:02:03".
        int second = (int) (time / 1000);
        int seconds = second % 60;
        int minutes = (second / 60) % 60;
        int hour = (second / 3600);

        return String.format("%02d:%02d:%02d", hour, minutes, seconds);
    }

    public static String generateTime1(long time) {
        // Here time is taken as minutes and seconds are always 00; e.g. 125 gives hour 2 and
        // minutes 5, so "02:05:00".
        int second = 0;
        long minutes = time % 60;
        long hour = (time / (60));
        return String.format("%02d:%02d:%02d", hour, minutes, second);
    }

    public static String generateTime3(Context context, long time) {
        // Millisecond input; leftover seconds are dropped and only the zero-padded hour and minute
        // fill R.string.sleep_hour_minute. E.g. 5,400,000 ms gives 5400 s, so "01" and "30".
        int second = (int) (time / 1000);
        int minutes = (second / 60) % 60;
        int hour = (second / 3600);
        return context.getString(R.string.sleep_hour_minute, String.format("%02d", hour), String.format("%02d", minutes));
    }

    public static String generateTime3(Context context, int second) {
        // Same split as the long overload but the input is already seconds; Java picks this
        // overload for any int argument, so an int millisecond value would be read as seconds.
        int minutes = (second / 60) % 60;
        int hour = (second / 3600);
        return context.getString(R.string.sleep_hour_minute, String.format("%02d", hour), String.format("%02d", minutes));
    }

    public static String generateTime4(Context context, int second) {
        // Input is minutes: 95 gives hour "01" and minutes "35" for the same string resource.
        int minutes = second % 60;
        int hour = (second / 60);
        return context.getString(R.string.sleep_hour_minute, String.format("%02d", hour), String.format("%02d", minutes));
    }

    public static String generateTimeHHmmss(long time) {
        // Input is seconds: 3725 gives 5 s, 2 min and 1 h, so "01:02:05".
        int second = (int) (time % 60);
        int minutes = (int) ((time / 60) % 60);
        int hour = (int) (time / 3600);
        String txt = String.format("%02d:%02d:%02d", hour, minutes, second);
        return txt;
    }

    public static String generateTimemmss(long time) {
        // Seconds input, but only minutes and seconds are printed and minutes wrap at 60, so 3725
        // gives "02:05" with the hour not shown.
        int second = (int) (time % 60);
        int minutes = (int) ((time / 60) % 60);
        int hour = (int) (time / 3600);
        String txt = String.format("%02d:%02d", minutes, second);
        return txt;
    }

    public static String generateTimeHHmm(int time) {
        // Minutes input printed with prime marks: 95 gives "01'35''".
        int minutes = time % 60;
        int hour = (time / 60);
        String txt = String.format("%02d'%02d''", hour, minutes);
        return txt;
    }

    /**
     * 根据传进的秒返回一个格式化的时间字符串 00:00:00
     */
    public static String generateTime2(long time) {
        // Input is seconds. The hour part appears only when nonzero: 3725 gives "01:02＇05＂" and
        // 125 gives "02＇05＂"; the marks are full-width characters.
        int day = (int) (time / 1);
        int seconds = day % 60;
        int minutes = (day / 60) % 60;
        int hour = (day / 3600);
        String txt;
        if (hour > 0)
            txt = String.format("%02d:%02d＇%02d＂", hour, minutes, seconds);
        else
            txt = String.format("%02d＇%02d＂", minutes, seconds);
        return txt;
    }


    /**
     * 根据传进的秒数返回格式化的时间
     *
     * @param time 秒
     */
    public static String generateTimeS(long time) {
        // Converts seconds to milliseconds for generateTime, so 3723 gives "01:02:03".
        return generateTime(time * 1000);
    }

    /**
     * 计算时间差.
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public static String dateSub(String startTime, String endTime) {
        String txt = null;
        // Both strings must be yyyyMMddHHmmss; an empty one, or a parse failure, gives null. The
        // difference end minus start in milliseconds goes to generateTime, e.g. times one hour
        // apart give "01:00:00".
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            return txt;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d1, d2;
        try {
            d1 = df.parse(endTime);
            d2 = df.parse(startTime);
            long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
            txt = generateTime(diff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * 计算时间差.
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 时间差(毫秒)
     */
    public static long dateSub2(String startTime, String endTime) {
        long txt = 0;
        // Returns 0 on empty or unparsable input, which cannot be told apart from two equal times.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
            return txt;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d1, d2;
        try {
            d1 = df.parse(endTime);
            d2 = df.parse(startTime);
            long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
            txt = diff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * yyyyMMddHHmmss转换为yyyy-MM-dd HH:mm:ss
     */
    public static String timeTransformation(String dateStr) {
        // Every timeTransformation method that takes a String has this shape: empty input gives
        // null, otherwise parse with the first pattern and reformat with the second, returning
        // null if parsing fails.
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss转换为HH:mm
     */
    public static String timeTransformation2(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss转换为yyyy-MM-dd
     */
    public static String timeTransformation3(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss转换为dd
     */
    public static String timeTransformation4(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyyMMddHHmmss转换为dd
     */
    public static String timeTransformation5(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyyMMddHHmmss转换为HH:mm
     */
    public static String timeTransformation6(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyyMMddHHmmss转换为MM-dd
     */
    public static String timeTransformation7(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss转换为HH:mm
     */
    public static String timeTransformation8(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
        try {
            Date mDate = formatter1.parse(dateStr);
            newDateStr = formatter2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    public static long dateTransformation(String dateStr) {
        // Returns epoch milliseconds for a yyyy-MM-dd HH:mm:ss string read in the default time
        // zone, or 0 when empty or unparsable.
        if (TextUtils.isEmpty(dateStr))
            return 0;
        long millis = 0;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date mDate = formatter1.parse(dateStr);
            millis = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static int timeTransformation9(Date date) {
        // HH yields the hour of day, 00 to 23, which ContextUtil.toInt turns into an int.
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH");
        String newDateStr = formatter1.format(date);
        int time = ContextUtil.toInt(newDateStr);
        return time;
    }

    /**
     * yyyy-MM-dd转换为Month.dd.yyyy
     */
    public static String timeTransformation10(Context context, String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = formatter1.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 for display and months[month - 1] below,
            // so month_array needs twelve names in calendar order.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Chinese locales get year, zero-padded month and zero-padded day via year_month_day;
            // others get the month name, unpadded day and year via month_day_year.
            if (ContextUtil.isZh(context)) {
                newDateStr = context.getString(R.string.year_month_day, String.valueOf(year), String.format("%02d", month), String.format("%02d", day));
            } else {
                String[] months = context.getResources().getStringArray(R.array.month_array);
                newDateStr = context.getString(R.string.month_day_year, months[month - 1], String.valueOf(day), String.valueOf(year));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }


    /**
     * yyyyMMdd转换为Month.dd.yyyy
     */
    public static String timeTransformation11(Context context, String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return null;
        String newDateStr = null;
        // Same as timeTransformation10 but for compact yyyyMMdd input; null on empty or unparsable
        // text.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date mDate = formatter1.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (ContextUtil.isZh(context)) {
                newDateStr = context.getString(R.string.year_month_day, String.valueOf(year), String.format("%02d", month), String.format("%02d", day));
            } else {
                String[] months = context.getResources().getStringArray(R.array.month_array);
                newDateStr = context.getString(R.string.month_day_year, months[month - 1], String.valueOf(day), String.valueOf(year));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateStr;
    }

    /**
     * 获取时分的时间
     */
    public static String getTimeHHmmAtTimes() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Current wall-clock time as zero-padded HH:mm on a 24-hour clock.
        return String.format("%02d:%02d", hour, min);
    }


    public static int getTimeMillis(int startTime, int endTime) {
        int totalTime = 0;
        // Values wrap on a 24*60 cycle, so they act as minutes of a day and a start later than the
        // end counts across midnight. Example: start 1380, end 420 gives (1440 - 1380) + 420 =
        // 480; equal values give 0.
        if (startTime > endTime) {
            int one = 24 * 60;
            totalTime = (one - startTime) + endTime;
        } else
            totalTime = endTime - startTime;
        return totalTime;
    }

    /**
     * 根据传进的时间返回一个格式化的时间字符串
     *yyyy年MM月dd日 HH:mm
     * @param sportTime 运动时间
     */
    public static String getSportDateTime2(long sportTime) {
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar calendar = Calendar.getInstance();
        String myDate;

        // A zero or negative timestamp falls back to the current time rather than the epoch.
        if (sportTime > 0)
            calendar.setTimeInMillis(sportTime);
        myDate = df2.format(calendar.getTime());
        return myDate;

    }

}
