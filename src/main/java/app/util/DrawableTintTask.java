/*
 * Stores a toolbar action view and its colors when built, and when run passes them unchanged to
 * ToolbarTinter.tintMenuItem, so whatever schedules this Runnable decides when the styling
 * happens.
 */
package app.util;

import android.app.Activity;

import androidx.appcompat.view.menu.ActionMenuItemView;

/**
 * Styles one compound drawable slot of a toolbar text action once the action is laid out.
 */
public class DrawableTintTask implements Runnable {

    private final Activity activity;
    private final ActionMenuItemView item;
    private final int drawableIndex;
    private final int drawableColor;
    /**
     * Both text colors are passed on as given; this class never chooses between them by the item's
     * enabled state.
     */
    private final int enabledTextColor;
    private final int disabledTextColor;

    public DrawableTintTask(Activity activity, ActionMenuItemView item, int drawableIndex, int drawableColor,
                            int enabledTextColor, int disabledTextColor) {
        this.activity = activity;
        this.item = item;
        this.drawableIndex = drawableIndex;
        this.drawableColor = drawableColor;
        this.enabledTextColor = enabledTextColor;
        this.disabledTextColor = disabledTextColor;
    }

    @Override
    public void run() {
        ToolbarTinter.tintMenuItem(activity, item, drawableIndex, drawableColor, enabledTextColor, disabledTextColor);
    }
}
