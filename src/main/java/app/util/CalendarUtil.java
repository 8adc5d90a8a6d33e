package app.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Days in local time for the guide: the start and end of a day, and day offsets from today
 * (0 today, -1 yesterday, 1 tomorrow).
 */
public class CalendarUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfDay(long time) {
        return getStartOfDay(time);
    }

    public static long dayStartMillis(long time) {
        return getStartOfDay(time);
    }

    /**
     * The last millisecond of the day of the time.
     */
    public static long getEndOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay(time));
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long toEndOfDay(long time) {
        return getEndOfDay(time);
    }

    /**
     * The start of the day offset days from today.
     */
    public static long getStartOfDayOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return calendar.getTimeInMillis();
    }

    public static long getDayStart(int offset) {
        return getStartOfDayOffset(offset);
    }

    public static long getDayStartStamp(int offset) {
        return getStartOfDayOffset(offset);
    }

    public static long getDayTimestamp(int offset) {
        return getStartOfDayOffset(offset);
    }

    public static long getEndOfDayOffset(int offset) {
        return getEndOfDay(getStartOfDayOffset(offset));
    }

    /**
     * Now moved by the number of days.
     */
    public static long daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole days from the day of from to the day of to; negative when to is earlier.
     */
    public static long getDayDifference(long from, long to) {
        return Math.round((getStartOfDay(to) - getStartOfDay(from)) / (double) DAY);
    }

    public static int daysBetween(long a, long b) {
        return (int) Math.abs(getDayDifference(a, b));
    }

    /**
     * Whole days from the day of from to the day of to; negative when to is earlier.
     */
    public static long daysBetween(Calendar from, Calendar to) {
        return getDayDifference(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * The day of the time as an offset from today.
     */
    public static int getDayOffset(long time) {
        return (int) getDayDifference(System.currentTimeMillis(), time);
    }

    public static int getDayStamp(long time) {
        return getDayOffset(time);
    }

    public static boolean isSameDay(long a, long b) {
        return getStartOfDay(a) == getStartOfDay(b);
    }

    /**
     * The time left until the date, 0 when it has passed or is unknown.
     */
    public static long toDurationMillis(Date until) {
        return until == null ? 0 : Math.max(0, until.getTime() - System.currentTimeMillis());
    }
}
