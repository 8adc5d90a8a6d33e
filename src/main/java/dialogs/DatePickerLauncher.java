/*
 * Shows the platform date or time picker, configured wholly through its arguments bundle: current
 * moment, upper bound, request code and mode. Both public entry points funnel into launch, which
 * fills that bundle, keeps an optional direct listener in a field and registers the target
 * fragment. onCreateDialog seeds a Calendar with the current moment. The picker callback
 * overwrites only the picked fields of that Calendar before deliver routes the result with the
 * request code.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * The platform date or time picker as a dialog fragment. The picked moment goes to the target
 * fragment (a DateSelectionListener) with the request code; a date keeps the current clock time,
 * a time keeps the current day. Dates can be picked from today up to the given maximum.
 */
public class DatePickerLauncher extends DialogFragment {

    /**
     * Fallback receiver, consulted only when the target fragment is not a DateSelectionListener;
     * show leaves it null.
     */
    private DateSelectionListener listener;

    public static void show(FragmentManager fragmentManager, Fragment target, long currentMillis, long maxMillis,
                            int requestCode) {
        launch(fragmentManager, target, null, currentMillis, maxMillis, requestCode, false);
    }

    public static void showTimePicker(Context context, FragmentManager fragmentManager, Fragment target,
                                      DateSelectionListener listener, long currentMillis, int requestCode) {
        // The maximum is passed as 0; only the date branch reads it, and there a non-positive
        // value sets no upper bound.
        launch(fragmentManager, target, listener, currentMillis, 0, requestCode, true);
    }

    private static void launch(FragmentManager fragmentManager, Fragment target, DateSelectionListener listener,
                               long currentMillis, long maxMillis, int requestCode, boolean time) {
        DatePickerLauncher dialog = new DatePickerLauncher();
        Bundle args = new Bundle();
        args.putLong("current", currentMillis);
        args.putLong("max", maxMillis);
        // The request code travels in the arguments as well, so deliver can return it even when no
        // target fragment was set.
        args.putInt("tag", requestCode);
        args.putBoolean("time", time);
        dialog.setArguments(args);
        dialog.listener = listener;
        if (target != null) {
            // With a null target no target is registered, and deliver then relies on the listener
            // field alone.
            dialog.setTargetFragment(target, requestCode);
        }
        dialog.show(fragmentManager, DatePickerLauncher.class.getName());
    }

    private void deliver(long ms) {
        Fragment target = getTargetFragment();
        // A target that implements the listener wins over the field; with neither present the
        // picked moment is dropped.
        DateSelectionListener receiver = target instanceof DateSelectionListener ? (DateSelectionListener) target : listener;
        if (receiver != null) {
            receiver.onDateTimeSet(ms, requireArguments().getInt("tag"));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong("current"));
        // Time mode replaces only hour and minute; the day, seconds and milliseconds of the
        // current moment stay, e.g. current 14:05:30, picked 09:15, delivered 09:15:30 on the same
        // day.
        if (args.getBoolean("time")) {
            return new TimePickerDialog(requireContext(), (view, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                deliver(calendar.getTimeInMillis());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireContext()));
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            // The picker's zero-based month matches Calendar's, and hour, minute and second of the
            // current moment are kept.
            calendar.set(year, month, day);
            deliver(calendar.getTimeInMillis());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The lower bound comes from the clock when the dialog is created, one second back, so
        // earlier days cannot be chosen.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        if (args.getLong("max") > 0) {
            dialog.getDatePicker().setMaxDate(args.getLong("max"));
        }
        return dialog;
    }
}
