/*
 * Date helpers on the default Calendar: period bounds for months, quarters, half years and years,
 * month arithmetic and formatting. Every bound comes from firstOfMonth, which drops the time of
 * day and snaps to the first month of the period; each last day is the day before the next period
 * starts.
 */
package kd.taxc.tctsa.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {

    private static Calendar toDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Null gives null. The month becomes month minus month % monthStep plus offset: August (MONTH
     * 7) with step 3 gives 6, July, and with offset 3 gives 9, October.
     */
    private static Date firstOfMonth(Date date, int monthStep, int offset) {
        if (date == null) {
            return null;
        }
        Calendar cal = toDay(date);
        int month = cal.get(Calendar.MONTH);
        // Day 1 is set before the month so that moving from a 31st into a shorter month cannot
        // roll into the month after.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // A month of 12 or more rolls into the next year because Calendar is lenient by default,
        // which the year-end bound relies on.
        cal.set(Calendar.MONTH, month - month % monthStep + offset);
        return cal.getTime();
    }

    /**
     * With step 12 this is January 1 of the next year minus one day, December 31.
     */
    private static Date lastOfMonth(Date date, int monthStep) {
        Date next = firstOfMonth(date, monthStep, monthStep);
        return next == null ? null : addDay(next, -1);
    }

    private static Date addDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date getFirstDateOfMonth(Date date) {
        return firstOfMonth(date, 1, 0);
    }

    public static Date getLastDateOfMonth2(Date date) {
        return lastOfMonth(date, 1);
    }

    public static Date getFirstDateOfSeason(Date date) {
        return firstOfMonth(date, 3, 0);
    }

    public static Date getLastDateOfSeason(Date date) {
        return lastOfMonth(date, 3);
    }

    public static Date getFirstDateOfHalfYear(Date date) {
        return firstOfMonth(date, 6, 0);
    }

    public static Date getLastDateOfHalfYear(Date date) {
        return lastOfMonth(date, 6);
    }

    public static Date getFirstDateOfYear(Date date) {
        return firstOfMonth(date, 12, 0);
    }

    public static Date getLastDateOfYear(Date date) {
        return lastOfMonth(date, 12);
    }

    public static Date addMonth(Date date, int months) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date addYear(Date date, int years) {
        return addMonth(date, years * 12);
    }

    public static int getYearOfDate(Date date) {
        return toDay(date).get(Calendar.YEAR);
    }

    public static int getMonthOfDate(Date date) {
        return toDay(date).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfDate(Date date) {
        return toDay(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts whole calendar months and ignores days, so month 1 of one year and month 3 of the
     * next give 14; neither date may be null.
     */
    public static int getMonthDiff(Date date1, Date date2) {
        int months1 = getYearOfDate(date1) * 12 + getMonthOfDate(date1);
        int months2 = getYearOfDate(date2) * 12 + getMonthOfDate(date2);
        return Math.abs(months1 - months2);
    }

    /**
     * Inclusive "yyyy-MM" list from start's month to end's month; a start after the end gives an
     * empty list, and neither may be null.
     */
    public static List<String> getMonthBetween(Date start, Date end) {
        List<String> months = new ArrayList<>();
        Date last = getFirstDateOfMonth(end);
        for (Date month = getFirstDateOfMonth(start); !month.after(last); month = addMonth(month, 1)) {
            months.add(format(month, "yyyy-MM"));
        }
        return months;
    }

    /**
     * A new SimpleDateFormat per call, so no formatter is shared between threads.
     */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parse errors become IllegalArgumentException; the parse is lenient and ignores any text
     * after the date.
     */
    public static Date stringToDate2(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(str);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
