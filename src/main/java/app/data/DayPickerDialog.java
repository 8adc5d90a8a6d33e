/*
 * Opens a day-selection picker covering the days from currentTimestamp through lastTimestamp,
 * built by DayItem.buildDayList. Both public entry points lead into showDayPicker. They differ
 * only in whether a creating fragment is passed, and in using the activity's support manager or
 * the fragment's parent manager.
 */
package app.data;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import dialogs.DialogTypes;
import dialogs.PickerDialog;

import tv.perception.android.elshasha.R;

public class DayPickerDialog {

    private static void showDayPicker(Context context, Fragment creator, FragmentManager manager, int dayType, long currentTimestamp, long selectedTimestamp, long lastTimestamp) {
        ArrayList<Object> dataset = DayItem.buildDayList(context, dayType, currentTimestamp, lastTimestamp);

        // Today's position goes to the dialog as hideItemIndex and the chosen day's position as
        // selectedItemIndex. Either is -1 when that day lies outside the built range.
        int hideItemIndex = DayItem.indexOfToday(dataset);
        int selectedItemIndex = DayItem.indexOfTimestamp(dataset, selectedTimestamp);
        String title = context.getString(R.string.SelectDay);

        DialogTypes.DialogType dialogType = DialogTypes.DialogType.DATES_LIST;

        PickerDialog dialog = PickerDialog.newInstance(title, dialogType, dataset, -1, hideItemIndex, selectedItemIndex, creator);
        // The dialog type's string also serves as the fragment tag.
        dialog.show(manager, dialogType.toString());
    }

    public static void showFromActivity(AppCompatActivity activity, int dayType, long currentTimestamp, long selectedTimestamp, long lastTimestamp) {
        showDayPicker(activity, null, activity.getSupportFragmentManager(), dayType, currentTimestamp, selectedTimestamp, lastTimestamp);
    }

    public static void showFromFragment(Fragment fragment, int dayType, long currentTimestamp, long selectedTimestamp, long lastTimestamp) {
        showDayPicker(fragment.requireContext(), fragment, fragment.getParentFragmentManager(), dayType, currentTimestamp, selectedTimestamp, lastTimestamp);
    }

}
