package app.util;

/**
 * The string resource for a count by its name; see DurationFormatter.getQuantityLabel.
 */
public class LocalizedStrings {

    public static String plural(String name, int count, boolean lowerCase) {
        return DurationFormatter.getQuantityLabel(name, count, lowerCase);
    }
}
