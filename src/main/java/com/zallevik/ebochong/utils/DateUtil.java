/*
 * Static helpers that turn epoch-millisecond values and Date objects into display strings, and
 * compute week boundaries and day offsets. Most formatters render the value once with "yyyy-MM-dd
 * HH:mm:ss" in the default time zone and then cut pieces out of that string by splitting on
 * spaces, dashes or colons. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. Duration helpers work on plain millisecond differences and drop seconds.
 */
package com.zallevik.ebochong.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 时间日期转换工具
 */

public class DateUtil {
    /**
     * Reorders the date half of the formatted string into "yyyy.MM.dd", dropping the time.
     */
    public static String formatDotDate(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String str = formatter.format(new java.util.Date(time));
        String[] times = str.split(" ");
        String td = times[0];
        String[] dateStr = td.split("-");
        timeStr = dateStr[0] + "." + dateStr[1] + "." + dateStr[2];
        return timeStr;
    }

    /**
     * Returns only "HH:mm" from the time half of the formatted string.
     */
    public static String formatClock(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String str = formatter.format(new java.util.Date(time));
        String[] times = str.split(" ");
        String ts = times[1];
        String[] clockStr = ts.split(":");
        timeStr = clockStr[0] + ":" + clockStr[1];
        return timeStr;
    }

    /**
     * Splits a millisecond span into whole days, hours and minutes, discarding seconds. For
     * example, 90061000 gives 1 day (86400000), leaving 3661000, which gives 1 hour, then 61000,
     * which gives 1 minute, so the result is "1天1小时1分钟". Leading zero units are omitted, but a
     * zero hour is kept once days are non-zero.
     */
    public static String formatDuration(long timeStr) {
        String str = "";
        long days = timeStr / (24 * 60 * 60 * 1000);
        long hours = (timeStr - (days * (24 * 60 * 60 * 1000))) / (60 * 60 * 1000);
        long mins = ((timeStr - (days * (24 * 60 * 60 * 1000)) - (hours * (1 * 60 * 60 * 1000))) / (1 * 60 * 1000));
        if (days == 0) {
            if (hours == 0) {
                str = mins + "分钟";
            } else {
                str = hours + "小时" + mins + "分钟";
            }
        } else {
            str = days + "天" + hours + "小时" + mins + "分钟";
        }
        return str;
    }

    public static String formatDashDate(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String str = formatter.format(new java.util.Date(time));
        timeStr = str.split(" ")[0];
        return timeStr;
    }

    public static String formatChineseDate(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String str = formatter.format(new java.util.Date(time));
        String td = str.split(" ")[0];


        String[] dateStr = td.split("-");
        timeStr = dateStr[0] + "年" + dateStr[1] + "月" + dateStr[2] + "日";

        return timeStr;
    }

    /**
     * Splits the whole string on ":", so the first piece still holds the date and hour, and the
     * result is "yyyy-MM-dd HH:mm".
     */
    public static String formatClockHm(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String str = formatter.format(new java.util.Date(time));
        String[] td = str.split(":");
        timeStr = td[0] + ":" + td[1];
        return timeStr;
    }

    public static String formatDateTime(long time) {
        String timeStr;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        timeStr = formatter.format(new java.util.Date(time));
        return timeStr;
    }

    /**
     * Seconds since the epoch as text, truncated by integer division.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Returns the Monday of the week containing the date, keeping its time of day. Sunday is first
     * stepped back to Saturday so that it counts as the end of a Monday-based week. For example,
     * Wednesday (DAY_OF_WEEK 4) moves by 2 - 4 = -2 days, and Sunday becomes Saturday (7) and then
     * moves by -5.
     */
    public static Date weekStart(Date date) {
        Calendar cal = Calendar.getInstance();    // 获得当前时间
        cal.setTime(date);
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1);
        }
        cal.setFirstDayOfWeek(Calendar.MONDAY);    // 设置一个星期的第一天为星期一
        int day = cal.get(Calendar.DAY_OF_WEEK);    // 获得今天是一个星期的第几天
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);    // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        return cal.getTime();
    }

    // 返回两个时间戳之差中不足一天的部分（小时与分钟）
    public static String formatElapsed(long s1, long s2) {
        // A zero on either side is treated as "no value" and yields an empty string.
        if (s1 == 0 || s2 == 0) {
            return "";
        } else {
            long distSec = s1 - s2;
            // Whole days are removed, so only the part under a day is reported. For example, a
            // difference of 27.5 hours gives "3小时30分".
            long d = distSec / (1000 * 60 * 60 * 24);
            distSec = distSec - (d * (1000 * 60 * 60 * 24));
            long h = distSec / (1000 * 60 * 60);
            distSec = distSec - (h * (1000 * 60 * 60));
            long m = distSec / (1000 * 60);
            double mf = (m) / 60.0D;
            double ms = h + mf;
            String mstr = ms + "";
            BigDecimal b = new BigDecimal(mstr);
            b.setScale(2, BigDecimal.ROUND_HALF_UP);
            return h + "小时" + m + "分";
        }
    }

    /**
     * Parses with the default locale and returns null when the text does not match the pattern, so
     * callers must check for null.
     */
    public static Date parseDate(String str, String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The Monday one calendar week after weekStart(date).
     */
    public static Date nextWeekStart(Date date) {
        Calendar cal = Calendar.getInstance();    // 获得当前时间
        cal.setTime(weekStart(date));
        cal.add(Calendar.DATE, 7);
        return cal.getTime();
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.SIMPLIFIED_CHINESE);
        return dateFormat.format(date);
    }

    /**
     * Adds fixed 86400000 ms steps instead of calendar days, so a negative amount moves back. The
     * math is done in long because amount is long.
     */
    public static Date addDays(Date date, long amount) {
        long time = date.getTime();
        time += amount * 24 * 60 * 60 * 1000;
        return new Date(time);
    }
}
