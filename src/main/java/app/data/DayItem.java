/*
 * Builds and searches lists of day entries for a day picker. Each entry holds a day-type code, a
 * display string and a start-of-day timestamp. buildDayList makes one entry per calendar day in a
 * range. The two index helpers then find an entry by day, or find today's entry. The lists are
 * typed as Object so they can serve as a generic picker dataset, and both helpers skip any element
 * that is not a DayItem.
 */
package app.data;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.CalendarUtil;
import app.util.DateTimeFormatUtil;

public class DayItem implements Serializable {

    private int dayType;
    private String formattedDate;
    private long timestamp;

    public DayItem(int dayType, String formattedDate, long timestamp) {
        this.dayType = dayType;
        this.formattedDate = formattedDate;
        this.timestamp = timestamp;
    }

    /**
     * Returns the position of the first DayItem on the same calendar day as timestamp, as judged
     * by CalendarUtil.isSameDay, or -1 for a null list or no match. The index counts every
     * element, including non-DayItem ones, so it is a true list position.
     */
    public static int indexOfTimestamp(ArrayList<Object> list, long timestamp) {
        int index = 0;

        if (list != null) {
            for (Object object : list) {
                if (object instanceof DayItem) {
                    long dayTimestamp = ((DayItem) object).timestamp;
                    if (CalendarUtil.isSameDay(dayTimestamp, timestamp))
                        return index;
                }

                index++;
            }
        }

        return -1;
    }

    public static ArrayList<Object> buildDayList(Context context, int dayType, long startTimestamp, long endTimestamp) {
        ArrayList<Object> dayList = new ArrayList<>();

        Calendar calendarDay = Calendar.getInstance();
        calendarDay.setTimeInMillis(startTimestamp);

        long dayCount = CalendarUtil.daysBetween(startTimestamp, endTimestamp);

        // The bound is inclusive, so a daysBetween result of 2 builds three entries, and a
        // negative result builds an empty list.
        for (int index = 0; index <= dayCount; index++) {
            startTimestamp = CalendarUtil.startOfDay(calendarDay.getTimeInMillis());
            String formatteDate = DateTimeFormatUtil.formatFullDate(context, startTimestamp).toString();
            dayList.add(new DayItem(dayType, formatteDate, startTimestamp));
            // Calendar.add on DAY_OF_YEAR carries into month and year, so a range that crosses a
            // month or year end keeps advancing one day at a time.
            calendarDay.add(Calendar.DAY_OF_YEAR, 1);
        }

        return dayList;
    }

    /**
     * Uses the same scan as indexOfTimestamp, but tests against the device's current day through
     * DateUtils.isToday. It returns -1 when today is outside the list.
     */
    public static int indexOfToday(ArrayList<Object> list) {
        int index = 0;

        if (list != null) {
            for (Object object : list) {
                if (object instanceof DayItem) {
                    long dayTimestamp = ((DayItem) object).timestamp;
                    if (DateUtils.isToday(dayTimestamp))
                        return index;
                }

                index++;
            }
        }

        return -1;
    }

    public int getDayType() {
        return dayType;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "DayType:" + dayType + " formattedDate:" + formattedDate + " timestamp:" + timestamp;
    }
}
