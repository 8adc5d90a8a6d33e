/*
 * Applies a light or dark color scheme to a toolbar and to the window's status bar. styleToolbar
 * sets the background and title colors from theme attributes. It tints the navigation icon and
 * each ImageButton found directly in the toolbar or inside its ActionMenuView, and gives those
 * buttons the theme's selectable background. Text-style menu items are handled later, through
 * tasks posted to each item's message queue. tintMenuItem styles one such item directly.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.ActionMenuItemView;

import graphics.DrawableTint;

import tv.perception.android.elshasha.R;

public class ToolbarTinter {

	public static void tintMenuItem(Activity activity, ActionMenuItemView item, int drawableIndex, int drawableColor, int enabledTextColor, int disabledTextColor) {
		applyMenuItemStyle(activity, item, drawableIndex, drawableColor, enabledTextColor, disabledTextColor);
	}

	/**
	 * Style toolbar and status bar.
	 *
	 * @param activity activity that holds the toolbar
	 * @param toolbar  toolbar to style
	 * @param light    if light or dark
	 */
	public static void styleToolbar(Activity activity, androidx.appcompat.widget.Toolbar toolbar, boolean light) {
		if (toolbar != null) {
			int primary = ViewUtils.getAttrColor(R.attr.backgroundColor, activity);
			int primaryFont = ViewUtils.getAttrColor(R.attr.colorFontPrimary, activity);
			int secondaryFont = ViewUtils.getAttrColor(R.attr.colorFontSecondary, activity);
			// These four hold color resource ids, not resolved color values; DrawableTint.tint and
			// applyMenuItemStyle receive the ids.
			int iconColor = light ? R.color.skincolor : R.color.white;
			int actionDrawableColor = light ? R.color.skincolor : R.color.white;
			int actionEnabledTextColor = light ? R.color.black : R.color.white;
			int actionDisabledTextColor = light ? R.color.skincolor : R.color.white;

			toolbar.setBackgroundColor(primary);
			toolbar.setTitleTextColor(primaryFont);
			toolbar.setSubtitleTextColor(secondaryFont);

			DrawableTint.tint(activity, toolbar.getNavigationIcon(), iconColor);

			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View child = toolbar.getChildAt(i);

				if (child instanceof ImageButton) {
					ImageButton selectedAction = (ImageButton) child;
					DrawableTint.tint(activity, selectedAction.getDrawable(), actionDrawableColor);
					setSelectableBackground(activity, child);
				} else if (child instanceof androidx.appcompat.widget.ActionMenuView) {
					androidx.appcompat.widget.ActionMenuView actionMenu = (androidx.appcompat.widget.ActionMenuView) child;

					for (int j = 0; j < actionMenu.getChildCount(); j++) {
						View innerChild = actionMenu.getChildAt(j);
						if (innerChild instanceof ImageButton) {
							ImageButton actionButton = (ImageButton) innerChild;
							DrawableTint.tint(activity, actionButton.getDrawable(), actionDrawableColor);
							setSelectableBackground(activity, innerChild);
						} else if (innerChild instanceof ActionMenuItemView) {
							// One task is posted per compound drawable slot (left, top, right,
							// bottom), each with its own index. The tinting therefore runs after
							// the view's already queued work on the UI thread, not immediately.
							for (int k = 0; k < ((ActionMenuItemView) innerChild).getCompoundDrawables().length; k++) {
								final int index = k;
								innerChild.post(new DrawableTintTask(activity, (ActionMenuItemView) innerChild, index, actionDrawableColor, actionEnabledTextColor, actionDisabledTextColor));
							}
						}
					}
				}
			}
		}
		// Runs even when toolbar is null. A light scheme uses a white status bar; a dark one keeps
		// the theme's statusBarColor.
		setStatusBarColor(activity, light ? androidx.core.content.ContextCompat.getColor(activity, R.color.white) : ViewUtils.getAttrColor(android.R.attr.statusBarColor, activity), light);
	}

	private static void applyMenuItemStyle(Activity activity, ActionMenuItemView actionMenuItemView, int drawableIndex, int actionDrawableColor, int actionEnabledTextColor, int actionDisabledTextColor) {
		setSelectableBackground(activity, actionMenuItemView);
		// drawableIndex must be 0 to 3, matching the four compound drawable slots; any other value
		// throws ArrayIndexOutOfBoundsException.
		DrawableTint.tint(activity, actionMenuItemView.getCompoundDrawables()[drawableIndex], actionDrawableColor);
		if (actionMenuItemView.isEnabled()) {
			actionMenuItemView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, actionEnabledTextColor));
		} else {
			actionMenuItemView.setTextColor(ViewUtils.getColorWithAlpha(activity, actionDisabledTextColor, 76));
		}
	}

	private static void setSelectableBackground(Context context, View view) {
		int[] attrs = new int[]{R.attr.selectableItemBackground};
		android.content.res.TypedArray ta = context.obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);
		// The drawable is read before recycle(), because a recycled TypedArray must not be used
		// again.
		ta.recycle();
		view.setBackground(drawableFromTheme);
	}

	private static void setStatusBarColor(Activity activity, int color, boolean light) {
		// The window must draw system bar backgrounds for setStatusBarColor to have any effect.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			activity.getWindow().setStatusBarColor(color);
			if (light) {
				// The light status bar flag switches the bar's icons to dark so they stay visible
				// on the white bar. OR here and AND-NOT below change only this bit and keep the
				// other visibility flags.
				activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} else {
			// Before API 23 the light status bar flag does not exist, so the bar is forced black
			// to keep its light icons readable.
			activity.getWindow().setStatusBarColor(Color.BLACK);
		}
	}
}
