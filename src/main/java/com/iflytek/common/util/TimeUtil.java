package com.iflytek.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类。Times as text are "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"
 * or a number of seconds / milliseconds since 1970.
 */
public class TimeUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Now as "yyyyMMddHHmmss" (also used in log file names).
     */
    public static String now() {
        return formatDate("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentTime() {
        return formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public static String getCurrentTime() {
        return currentTime();
    }

    public static String getCurrentDate() {
        return formatDate("yyyy-MM-dd", System.currentTimeMillis());
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A time text (any of the forms above) in another pattern; "" when it cannot be read.
     */
    public static String format(String pattern, String time) {
        long t = toMillis(time);
        return t < 0 ? "" : formatDate(pattern, t);
    }

    /**
     * A time text in the standard form "yyyy-MM-dd HH:mm:ss"; null when it cannot be read.
     */
    public static String parseTime(String time) {
        long t = toMillis(time);
        return t < 0 ? null : formatDate("yyyy-MM-dd HH:mm:ss", t);
    }

    /**
     * Calendar days from one time to another (negative when the second is earlier); 0 when either
     * cannot be read.
     */
    public static int daysBetween(String from, String to) {
        long a = toMillis(from);
        long b = toMillis(to);
        if (a < 0 || b < 0) {
            return 0;
        }
        return (int) Math.round((startOfDay(b) - startOfDay(a)) / (double) DAY);
    }

    /**
     * A duration in ms as "mm:ss" (minutes go past 59: 3725000 gives "62:05").
     */
    public static String formatTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long sec = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long toMillis(String time) {
        if (time == null) {
            return -1;
        }
        String s = time.trim();
        if (s.isEmpty()) {
            return -1;
        }
        if (s.matches("\\d+")) {
            if (s.length() == 14) {
                return parse("yyyyMMddHHmmss", s);
            }
            if (s.length() == 8) {
                return parse("yyyyMMdd", s);
            }
            long n = Long.parseLong(s);
            return s.length() <= 10 ? n * 1000 : n;
        }
        long t = parse("yyyy-MM-dd HH:mm:ss", s);
        return t >= 0 ? t : parse("yyyy-MM-dd", s);
    }

    private static long parse(String pattern, String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
