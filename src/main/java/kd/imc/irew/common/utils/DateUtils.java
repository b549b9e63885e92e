/*
 * Formats dates by day and shifts them by whole days.
 */
package kd.imc.irew.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * Formats as yyyy-MM-dd.
     */
    public static String format(Date date) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The date moved by the given number of days, time of day kept.
     */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Rolls over month ends: the 31st of a month plus one day is the 1st of the next, and
        // negative days go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
