/*
 * Date helpers tied to app settings and the device locale. The first weekday comes from app
 * settings when they exist. Dates are formatted through a Gregorian calendar. The date picker is
 * either the app's default launcher or a Persian-style dialog. showDatePicker chooses between them
 * from the DefaultCalendar string resource and, when that names neither Islamic nor Persian, from
 * RTL layout together with a Persian or Arabic locale.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

import android.icu.util.ULocale;
import dialogs.DatePickerLauncher;
import dialogs.DateSelectionListener;
import app.util.DateFormatter;
import app.settings.AppConfig;

import tv.perception.android.elshasha.R;

public class CalendarUtils {

    public static int getFirstDayOfWeek(Calendar calendar) {
        if (AppConfig.getSettings() != null) {
            // The setting is shifted by one because Calendar weekdays start at SUNDAY = 1, so a
            // stored 0 becomes Calendar.SUNDAY.
            return AppConfig.getSettings().getFirstDay() + 1;
        } else {
            return calendar.getFirstDayOfWeek();
        }
    }

    public static String formatDate(Context context, long dateMillis) {
        // The @calendar=gregorian keyword forces the Gregorian system whatever the locale's
        // default calendar is, so the millis turn into Gregorian date fields.
        android.icu.util.Calendar calendarDate = android.icu.util.Calendar.getInstance( new ULocale(Locale.getDefault()+"@calendar=gregorian"));
        calendarDate.setTimeInMillis(dateMillis);
        return DateFormatter.formatDate(context,calendarDate);
    }

    public static void showDatePicker(Context context, FragmentManager fragmentManager,
                                Fragment target, DateSelectionListener dateSelectionListener,
                                long currentValueMillis, long maxMillis, int requestCode) {
        // Islamic and Persian both select the Persian dialog, and so does any other non-Gregorian
        // value when the layout is RTL with a Persian or Arabic locale. A Gregorian setting always
        // gets the default launcher.
        boolean isPersianCalendar = false;
        String calendarType = context.getString(R.string.DefaultCalendar);
        if (!CalendarType.GREGORIAN.getId().equals(calendarType)) {
            if (CalendarType.ISLAMIC.getId().equals(calendarType)) {
                isPersianCalendar = true;
            } else if (CalendarType.PERSIAN.getId().equals(calendarType)) {
                isPersianCalendar = true;
            } else if(ViewUtils.isRtl()){
                if (DeviceFlags.isPersianLocale() || DeviceFlags.isArabicLocale()) {
                    isPersianCalendar = true;
                }
            }
        }
        if (isPersianCalendar) {
            showPersianDatePicker(context,fragmentManager, dateSelectionListener, currentValueMillis, maxMillis, requestCode);
        } else {
            DatePickerLauncher.show(fragmentManager,target, currentValueMillis, maxMillis, requestCode);
        }
    }

    public static void showPersianDatePicker(Context context, FragmentManager fragmentManager,
                                DateSelectionListener dateSelectionListener,
                                long currentMillis, long maxMillis, int requestCode) {

        // The calendar from getCalendarLocale decides the year, month and day handed to the
        // dialog, so they are in that calendar system. java.util.Calendar field constants have the
        // same values as ICU's.
        android.icu.util.Calendar currentDate = android.icu.util.Calendar.getInstance(DateFormatter.getCalendarLocale(context));

        currentDate.setTimeInMillis(currentMillis);

        DatePickerDialog persianCalendar = DatePickerDialog.newInstance(context, dateSelectionListener,
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));

        // The minimum is the current moment, so no earlier day can be picked.
        android.icu.util.Calendar minDate = android.icu.util.Calendar.getInstance(DateFormatter.getCalendarLocale(context));
        persianCalendar.setMinDate(context,minDate);
        android.icu.util.Calendar maxDate = android.icu.util.Calendar.getInstance(DateFormatter.getCalendarLocale(context));
        // A maxMillis of 0 or below means the caller set no limit, and the range then ends ten
        // years after today.
        if (maxMillis <= 0) {
            maxDate.add(Calendar.YEAR, 10);
        } else {
            maxDate.setTimeInMillis(maxMillis);
        }
        persianCalendar.setMaxDate(context,maxDate);
        persianCalendar.setYearRange(minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR));
        Bundle args = new Bundle();
        // The request code travels with the dialog in its arguments under the key "tag".
        args.putInt("tag", requestCode);
        persianCalendar.setArguments(args);
        persianCalendar.setThemeDark(false);
        persianCalendar.show(fragmentManager,"DatePickerDialog");
    }


}
