/*
 * Formats and shifts dates with java.text.SimpleDateFormat and java.util.Calendar. Methods without
 * a time argument read System.currentTimeMillis or a fresh Calendar, so their results follow the
 * device clock, the default time zone and the default locale unless a locale is passed. The long
 * overloads format a given epoch-millisecond value. Each method builds its own formatter or
 * calendar and keeps no state, so calls can come in any order. Day shifts go through Calendar.add,
 * which rolls over month and year boundaries.
 */
package com.lanvano.health.android.utils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 得到当前的年月日
     *
     * @return "yyyy-MM-dd"
     */
    public static String getSystemDataATime() {
        long time = System.currentTimeMillis();
        // A new formatter is created on each call. SimpleDateFormat instances are not thread-safe,
        // and none is shared here.
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat24.format(time);
    }

    public static String getSystemDataATime(Locale locale) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd", locale);
        return dateFormat24.format(time);
    }

    /**
     * 得到当前的年月日 小时分钟秒
     *
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getSystemDataATime2() {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat24.format(time);
    }

    /**
     * 判断得到昨天的日期
     * @param string yyyy-MM-dd
     * @return yyyy-MM-dd
     */
    public static String getYesterdayATime(String string) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            date = dateFormat24.parse(string);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DATE, -1);
        return dateFormat24.format(calendar.getTime());
    }


    /**
     * 按指定格式得到当前时间
     */
    public static String getSystemDataATime(String style) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat24 = new SimpleDateFormat(style);
        return dateFormat24.format(time);
    }

    public static String getSystemDataATime(long timeLong) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat24.format(timeLong);
    }

    public static String getSystemDataAHm(long timeLong) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("HH:mm");
        return dateFormat24.format(timeLong);
    }

    public static String getSystemDataATimeHM(long timeLong) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat24.format(timeLong);
    }

    public static String getSystemDataATimeHMS(long timeLong) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat24.format(timeLong);
    }

    public static String getSystemDataHMS(long timeLong) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("HH:mm:ss");
        return dateFormat24.format(timeLong);
    }

    public static String getSystemDataATime(long timeLong, String format) {
        SimpleDateFormat dateFormat24 = new SimpleDateFormat(format);
        return dateFormat24.format(timeLong);
    }

    public static String getFrontSevenDataATime() {
        Calendar cal = Calendar.getInstance();
        // The shift is -6, not -7, because today counts as the seventh day. The result is the
        // first day of a seven-day window that ends today.
        cal.add(Calendar.DATE, -6);
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat24.format(cal.getTimeInMillis());
    }

    public static String getYestedayTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat24.format(cal.getTimeInMillis());
    }

    public static Date parseYMDToDate(String strDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(strDate);
    }


    /**
     * 根据用户生日计算年龄
     */
    public static int getAge(Date birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();
        // A birthday later than now gives 0 rather than a negative age.
        if (cal.getTime().before(birthDay)) {
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        // One year is taken off until the birthday has been reached this year. For someone born in
        // month 5 on day 20, a current date of month 5 day 10, or any earlier month, gives the
        // year difference minus 1. Day 20 or later in month 5, or any later month, keeps the plain
        // year difference.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * @return 获取系统的时区小时差。
     */
    public static int getTimeZoneHour() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // ZONE_OFFSET is the raw offset without daylight saving, so the difference computed below
        // is exactly that offset. Dividing by 3600000 keeps whole hours and truncates toward zero:
        // an offset of 19800000 ms gives 5, and -12600000 ms gives -3.
        int offset = cal.get(Calendar.ZONE_OFFSET);
        cal.add(Calendar.MILLISECOND, -offset);
        Long timeStampUTC = cal.getTimeInMillis();
        Long timeStamp = date.getTime();
        Long timeZone = (timeStamp - timeStampUTC) / 3600000;
        DebugLogger.d("DateUtils", "getTimeZoneHour=" + timeZone.intValue());
        return timeZone.intValue();
    }


    /**
     * 获取当前周第一天时间
     *
     * @return Calendar
     */
    public static Calendar getCurWeekFirstDay() {
        //这是本周星期天的时间
        Calendar curWeekFirstCalendar = Calendar.getInstance();
        // Day 1 is Calendar.SUNDAY. Calendar places it inside the current week as defined by the
        // default locale's first day of the week. MILLISECOND is not reset, so it keeps its
        // current value.
        curWeekFirstCalendar.set(Calendar.DAY_OF_WEEK, 1);
        curWeekFirstCalendar.set(Calendar.HOUR_OF_DAY, 0);
        curWeekFirstCalendar.set(Calendar.MINUTE, 0);
        curWeekFirstCalendar.set(Calendar.SECOND, 0);
        return curWeekFirstCalendar;
    }

    /**
     * 获取上一周的第一天时间
     *
     * @return Calendar
     */
    public static Calendar getLastWeekFirstDay() {
        Calendar calendar = getCurWeekFirstDay();
        // Moves the Sunday-based start back seven days. Calendar.add handles month and year
        // boundaries.
        calendar.add(Calendar.DATE, -7);
        return calendar;
    }

    public static String getDateYMD(String date, int timestamps) {
        // 21 * 60 is 1260. A value of 1260 or more moves the yyyy-MM-dd date one day back, while
        // 1259 returns the date unchanged. Text that cannot be parsed is also returned unchanged.
        if (timestamps >= 21 * 60) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d = format.parse(date);
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(d);
                mCalendar.add(Calendar.DATE, -1);
                String newDate = format.format(mCalendar.getTime());
                return newDate;
            } catch (ParseException e) {
                e.printStackTrace();
                return date;
            }
        }
        return date;
    }
}
