package app.util;

import android.view.View;

/**
 * Keeps lists readable on wide screens: the view gets side padding so its content is no wider
 * than the maximum width (a dimension resource); paddingRes (0 for none) is the least padding.
 */
public class ListLayoutHelper {

    public static void limitWidth(View view, int maxWidthRes, int paddingRes) {
        if (view == null) {
            return;
        }
        int maxWidth = view.getResources().getDimensionPixelSize(maxWidthRes);
        int minPadding = paddingRes != 0 ? view.getResources().getDimensionPixelSize(paddingRes) : 0;
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        int padding = Math.max((screenWidth - maxWidth) / 2, minPadding);
        view.setPaddingRelative(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void applyMaxWidth(View view, int maxWidthRes, int paddingRes) {
        limitWidth(view, maxWidthRes, paddingRes);
    }

    public static void setMaxWidth(View view, int maxWidthRes, int paddingRes) {
        limitWidth(view, maxWidthRes, paddingRes);
    }

    public static void applyLimits(View view, int maxWidthRes, int paddingRes) {
        limitWidth(view, maxWidthRes, paddingRes);
    }
}
