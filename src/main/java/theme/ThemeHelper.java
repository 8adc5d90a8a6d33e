package theme;

import android.content.Context;

import app.util.ViewUtils;

/**
 * Toolbar and player icons are white on the dark theme and take the skin colour on the light
 * theme, where white would not show.
 */
public class ThemeHelper {

    public static boolean useSkinColor(Context context) {
        return !ViewUtils.isDarkTheme(context);
    }

    public static boolean useSkinColoredIcons(Context context) {
        return useSkinColor(context);
    }
}
