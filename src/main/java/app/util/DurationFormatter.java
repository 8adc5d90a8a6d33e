package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.List;
import java.util.Locale;

import spans.TagClickableSpan;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * Text helpers for labels, counts and durations: singular or plural words, localized digits,
 * and clickable spans.
 */
public class DurationFormatter {

    /**
     * The word for the count: the word itself for 1, else its plural, e.g. ("Hour", 3) gives
     * "Hours". lowerCase gives "hours".
     */
    public static String getPluralForm(String word, int count, boolean lowerCase) {
        String result = count == 1 || word.isEmpty() ? word : word + "s";
        return lowerCase ? result.toLowerCase(Locale.getDefault()) : result;
    }

    public static String formatDuration(String word, int count, boolean lowerCase) {
        return getPluralForm(word, count, lowerCase);
    }

    /**
     * The text of the string resource named for the count: name for 1, name + "s" otherwise,
     * e.g. ("Recording", 2) reads R.string.Recordings.
     */
    public static String getQuantityLabel(String name, int count, boolean lowerCase) {
        Context context = App.getAppContext();
        int id = context.getResources().getIdentifier(count == 1 ? name : name + "s", "string", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        String label = id != 0 ? context.getString(id) : name;
        return lowerCase ? label.toLowerCase(Locale.getDefault()) : label;
    }

    public static String formatPlural(String name, int count, boolean lowerCase) {
        return getQuantityLabel(name, count, lowerCase);
    }

    /**
     * E.g. 3 gives "3 hours".
     */
    public static String formatHours(int hours) {
        return DeviceFlags.localizeNumber(String.valueOf(hours)) + " "
                + getPluralForm(App.getAppContext().getString(R.string.Hour), hours, true);
    }

    public static String formatRating(float rating) {
        return DeviceFlags.localizeNumber(String.format(Locale.US, "%.1f", rating));
    }

    /**
     * The text with the digits of the app's language.
     */
    public static String format(String text) {
        return DeviceFlags.localizeNumber(text);
    }

    public static String format(long number) {
        return DeviceFlags.localizeNumber(String.valueOf(number));
    }

    public static String formatLabel(String label) {
        return DeviceFlags.localizeNumber(label);
    }

    /**
     * A label on one line.
     */
    public static String normalizeLabel(String label) {
        return label == null ? null : label.replace('\n', ' ').trim();
    }

    /**
     * The label in bold.
     */
    public static CharSequence applyStyle(CharSequence text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public static String join(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Keeps the digits and a leading "+": "+1 (555) 010-99" gives "+155501099".
     */
    public static String normalizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    /**
     * The time of the message, appended when withTime is set, e.g. " (14:05)".
     */
    public static String getTimeSuffix(boolean withTime) {
        return withTime ? " (" + android.text.format.DateFormat.getTimeFormat(App.getAppContext()).format(new java.util.Date()) + ")" : "";
    }

    public static String getHtmlSuffix(boolean withTime) {
        return getTimeSuffix(withTime);
    }

    /**
     * A span that calls the listener with the tag when clicked.
     */
    public static TagClickableSpan createClickableSpan(Context context, TagClickableSpan.OnTagClickListener listener, Object tag) {
        return new TagClickableSpan(tag, listener);
    }

    public static TagClickableSpan createLinkSpan(Context context, TagClickableSpan.OnTagClickListener listener, String url) {
        return new TagClickableSpan(url, listener);
    }
}
