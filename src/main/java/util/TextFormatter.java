package util;

import app.util.DeviceFlags;

public class TextFormatter {

    /**
     * The digits of the text in the app's language.
     */
    public static String localizeDigits(String text) {
        return DeviceFlags.localizeNumber(text);
    }
}
