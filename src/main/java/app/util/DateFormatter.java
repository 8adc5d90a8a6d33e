package app.util;

import android.content.Context;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;

/**
 * Dates in the app's language and that language's calendar (the Persian calendar for Persian).
 */
public class DateFormatter {

    public static ULocale getCalendarLocale(Context context) {
        ULocale locale = ULocale.forLocale(DeviceFlags.getLocale());
        return DeviceFlags.isPersianLocale() ? new ULocale(locale + "@calendar=persian") : locale;
    }

    /**
     * E.g. ("EEEE", a Monday) gives "Monday".
     */
    public static String format(Context context, String pattern, long time) {
        return new SimpleDateFormat(pattern, getCalendarLocale(context)).format(new Date(time));
    }

    /**
     * The date in the calendar it is given in, in the medium style of the app's language.
     */
    public static String formatDate(Context context, Calendar calendar) {
        DateFormat format = DateFormat.getDateInstance(calendar, DateFormat.MEDIUM, ULocale.forLocale(DeviceFlags.getLocale()));
        return format.format(calendar.getTime());
    }
}
