package dialogs;

/**
 * Receives the date or time picked in a date or time picker; style is the request code the picker
 * was opened with.
 */
public interface DateSelectionListener {
    void onDateTimeSet(long ms, int style);
}
