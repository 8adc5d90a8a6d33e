// STAND-IN, NOT THE REAL LIBRARY: the Persian date picker library is served by no registry here. This
// plain replacement keeps the members CalendarUtils calls and shows the platform date picker within
// the given bounds; the picked day goes to the caller's DateSelectionListener with the request code
// that the caller put in the arguments under "tag".
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import dialogs.DateSelectionListener;

public class DatePickerDialog extends DialogFragment {
    private DateSelectionListener listener;
    private int year, month, day;
    private long minDate, maxDate;

    public static DatePickerDialog newInstance(Context context, DateSelectionListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    public void setMinDate(Context context, android.icu.util.Calendar date) {
        minDate = date.getTimeInMillis();
    }

    public void setMaxDate(Context context, android.icu.util.Calendar date) {
        maxDate = date.getTimeInMillis();
    }

    public void setYearRange(int minYear, int maxYear) {
    }

    public void setThemeDark(boolean dark) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(), (view, y, m, d) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(y, m, d);
            if (listener != null) {
                listener.onDateTimeSet(picked.getTimeInMillis(), getArguments() != null ? getArguments().getInt("tag") : 0);
            }
        }, year, month, day);
        if (minDate > 0) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate > 0) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }
}
