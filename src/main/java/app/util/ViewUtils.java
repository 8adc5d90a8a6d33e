/*
 * Static helpers for views: they read colours, drawables and dimensions from the current theme,
 * build a few gradient and rounded backgrounds, show or hide the soft keyboard, wire dialogs and
 * keyboard action keys, tint icons and put an icon into text at a placeholder. Most colour lookups
 * go through getAttrColor, and the many one-line methods only pass their arguments on to one
 * shared implementation, so changing that one changes every alias. Icon text is built by
 * createIconText and styleText, and both rely on replaceIcon. The class keeps no state besides the
 * placeholder constant. Input dialogs move focus and the keyboard only once they are shown,
 * through an on-show listener.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Locale;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * View helpers: theme colours and drawables, keyboard, dialogs with a text field, icons inside
 * text (the "@@" placeholder), and the look of refresh spinners.
 */
public class ViewUtils {

    /**
     * replaceIcon swaps only the first occurrence of this marker for an image span, and the
     * marker's length sets where that span ends.
     */
    private static final String ICON_PLACEHOLDER = "@@";

    // ---- theme ----

    public static int getAttrColor(int attr, Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so references are followed; the return value is not checked, so an
        // attribute the theme lacks leaves the fresh TypedValue as it is.
        context.getTheme().resolveAttribute(attr, value, true);
        // A non-zero resourceId means the attribute points to a colour resource, which
        // ContextCompat loads; a literal colour has no resource and its ARGB value sits in data.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int getThemeColor(int attr, Context context) {
        // Passes straight to getAttrColor.
        return getAttrColor(attr, context);
    }

    public static int resolveColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int resolveThemeColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int resolveAttrColor(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getColorFromAttr(int attr, Context context) {
        return getAttrColor(attr, context);
    }

    public static int getResourceFromAttr(int attr, Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Yields 0 when the attribute holds an inline value rather than a reference to a resource.
        return value.resourceId;
    }

    public static Drawable getAttrDrawable(int attr, Context context) {
        // The one-element array makes index 0 stand for attr; the finally block recycles the
        // pooled TypedArray even if getDrawable throws, and it runs after the return value has
        // been read.
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    public static int resolveDimension(int attr, Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // getDimension turns the attribute's unit (dp, sp and so on) into pixels, and the cast
        // truncates: 56dp at density 2.625 gives 147.0, so 147.
        return (int) value.getDimension(context.getResources().getDisplayMetrics());
    }

    public static int getColorWithAlpha(Context context, int color, int alpha) {
        // Keeps the RGB and replaces the alpha outright: 0xFF112233 with alpha 0 becomes
        // 0x00112233, so a gradient towards it fades in the same hue instead of through black.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getDimensionPixelSize(int dimenRes) {
        // Reads through the application context, so the app's configuration applies, not any
        // override set on an activity.
        return App.getAppContext().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPixels(int dimenRes) {
        return getDimensionPixelSize(dimenRes);
    }

    public static boolean isDarkTheme(Context context) {
        // Checks only the night bits of uiMode in the current configuration, not the theme's
        // attributes.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isDarkMode(Context context) {
        return isDarkTheme(context);
    }

    public static boolean isRtl() {
        // Follows the default locale, not the layout direction a particular view has resolved.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(Context context) {
        return ScreenUtils2.isTablet(context);
    }

    public static boolean isWideScreen(Context context) {
        return ScreenUtils2.isWideLayout(context);
    }

    /**
     * Persian text is set in IranSans.
     */
    public static boolean useIranSansFonts() {
        return DeviceFlags.isPersianLocale();
    }

    // ---- backgrounds ----

    /**
     * The theme background fading to transparent towards the bottom.
     */
    public static Drawable getHeaderGradient(Context context) {
        int color = getAttrColor(R.attr.backgroundColor, context);
        // With BOTTOM_TOP the first colour sits at the bottom edge, so the opaque background is at
        // the bottom and its fully transparent copy at the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{color, getColorWithAlpha(context, color, 0)});
    }

    /**
     * Darkens the lower part of an image so text on it stays readable.
     */
    public static Drawable getOverlayGradient(Context context) {
        // Alpha 200 of 255 is about 78% black at the bottom, fading to transparent at the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.argb(200, 0, 0, 0), Color.TRANSPARENT});
    }

    public static Drawable getThemeBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getAttrColor(R.attr.backgroundColor, context));
        return drawable;
    }

    public static Drawable getRoundedBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // Alpha 128 is about half-opaque black; the 4dp radius is converted to pixels for the
        // current density.
        drawable.setColor(Color.argb(128, 0, 0, 0));
        drawable.setCornerRadius(ScreenUtils2.dpToPx(context, 4));
        return drawable;
    }

    /**
     * Whether the large variant of an image is requested: on tablets.
     */
    public static boolean getImageSize(Context context) {
        // Returns a flag, not a size: true on tablets.
        return ScreenUtils2.isTablet(context);
    }

    // ---- views ----

    public static ViewGroup getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static View findEpgList(Activity activity) {
        return activity.findViewById(R.id.epgList);
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void detachFromParent(View view) {
        // Only a ViewGroup parent can remove a child; once removed, the view can be added
        // elsewhere without addView throwing because it already has a parent.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The toolbar takes the height of the action bar of the current configuration.
     */
    public static void adjustToolbar(Context context, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params != null) {
            // Resolved again on each call, so after a configuration change such as rotation the
            // toolbar takes the new actionBarSize.
            params.height = resolveDimension(androidx.appcompat.R.attr.actionBarSize, context);
            toolbar.setLayoutParams(params);
        }
    }

    public static void adjustForConfiguration(Activity activity, View appBar) {
        if (appBar != null) {
            adjustToolbar(activity, appBar.findViewById(R.id.toolbar));
        }
    }

    public static void setMenuItemState(MenuItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        item.setEnabled(enabled);
        if (item.getIcon() != null) {
            // mutate keeps the alpha change off other users of the shared drawable state; 76 of
            // 255 shows a disabled icon at about 30% opacity.
            item.getIcon().mutate().setAlpha(enabled ? 255 : 76);
        }
    }

    public static void setInputFlags(EditText editText, int imeFlags) {
        // ORs the flags in, so options already set stay.
        editText.setImeOptions(editText.getImeOptions() | imeFlags);
    }

    /**
     * The keyboard's action key shows the label and presses the button.
     */
    public static void setupImeAction(String label, EditText editText, View.OnClickListener listener, Button button) {
        // The label is tied to IME_ACTION_DONE, but the listener below fires for any action id or
        // key event, passes the button as the clicked view, and returns true to consume the event.
        editText.setImeActionLabel(label, EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            listener.onClick(button);
            return true;
        });
    }

    // ---- keyboard and dialogs ----

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // Falls back to the focused view; the window token is needed, so with neither there is
        // nothing to hide.
        View target = view != null ? view : activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // The input method serves the focused view, so focus is taken before showSoftInput with
        // SHOW_IMPLICIT.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Activity activity) {
        if (activity != null) {
            // getCurrentFocus may be null; the two-argument overload then returns without doing
            // anything.
            showKeyboard(activity, activity.getCurrentFocus());
        }
    }

    /**
     * Builds the dialog; when it shows, the field gets the focus and, if showKeyboard is set, the
     * keyboard.
     */
    public static AlertDialog createInputDialog(AlertDialog.Builder builder, EditText field, Activity activity, boolean showKeyboard) {
        AlertDialog dialog = builder.create();
        // The listener runs after show, when the dialog has a window; the field gets focus whether
        // or not showKeyboard is set.
        dialog.setOnShowListener(d -> {
            field.requestFocus();
            if (showKeyboard && dialog.getWindow() != null) {
                // Both the window's soft-input state and an explicit showKeyboard call are used to
                // bring up the keyboard.
                dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                showKeyboard(activity, field);
            }
        });
        return dialog;
    }

    public static AlertDialog createDialog(AlertDialog.Builder builder, EditText field, Activity activity, boolean showKeyboard) {
        return createInputDialog(builder, field, activity, showKeyboard);
    }

    public static AlertDialog openKeyboardWhenShown(AlertDialog.Builder builder, EditText field, Activity activity, boolean showKeyboard) {
        return createInputDialog(builder, field, activity, showKeyboard);
    }

    // ---- refresh spinners ----

    public static void setupRefreshLayout(SwipeRefreshLayout layout) {
        if (layout != null) {
            // A single spinner colour, colorPrimary resolved from the layout's own context.
            layout.setColorSchemeColors(getAttrColor(R.attr.colorPrimary, layout.getContext()));
        }
    }

    public static void styleRefreshLayout(SwipeRefreshLayout layout) {
        setupRefreshLayout(layout);
    }

    public static void styleSwipeRefresh(SwipeRefreshLayout layout) {
        setupRefreshLayout(layout);
    }

    public static void setupSwipeRefresh(SwipeRefreshLayout layout) {
        setupRefreshLayout(layout);
    }

    public static void applyRefreshColors(SwipeRefreshLayout layout) {
        setupRefreshLayout(layout);
    }

    // ---- icons ----

    public static void tintIcon(ImageView view, boolean primary) {
        if (view != null) {
            int attr = primary ? R.attr.colorFontPrimary : R.attr.colorFontSecondaryOnBackground;
            // SRC_IN keeps the icon's alpha shape and replaces its colours with the theme colour.
            view.setColorFilter(getAttrColor(attr, view.getContext()), PorterDuff.Mode.SRC_IN);
        }
    }

    public static Bitmap tintBitmap(Bitmap source, int color) {
        // Draws into a new ARGB_8888 bitmap of the same size and leaves the source untouched;
        // SRC_IN paints the colour only where the source has alpha.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Tints the compound drawables of the text view with the colour resource.
     */
    public static void setTintColor(TextView view, int colorRes) {
        int color = ContextCompat.getColor(view.getContext(), colorRes);
        // The relative array holds start, top, end and bottom; empty slots are null and skipped,
        // and each drawable is mutated so the tint is not shared.
        for (Drawable drawable : view.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                DrawableCompat.setTint(drawable.mutate(), color);
            }
        }
    }

    public static void applyIconTint(TextView view, int colorRes) {
        setTintColor(view, colorRes);
    }

    /**
     * Shows the icon (e.g. HD) after the text; 0 removes it.
     */
    public static void setResolutionIcon(TextView view, int iconRes) {
        // Only the end slot is set; with iconRes 0 all four slots are 0, which clears every
        // compound drawable.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0);
    }

    public static void setTextIcon(TextView view, int iconRes, int colorRes) {
        setResolutionIcon(view, iconRes);
        // A removed icon has nothing to tint.
        if (iconRes != 0) {
            setTintColor(view, colorRes);
        }
    }

    /**
     * Shows the resolution icon before (start) or after the text; startRes is shown at the start
     * when given.
     */
    public static void setStreamIcon(TextView view, int startRes, int iconRes, boolean atStart) {
        // With atStart true, start is iconRes and end is empty, so startRes is not shown; with
        // false, start is startRes and end is iconRes.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(atStart ? iconRes : startRes, 0, atStart ? 0 : iconRes, 0);
    }

    /**
     * The text with "@@" replaced by the icon, sized to sizeDp and tinted with the colour resource.
     */
    public static SpannableString createIconText(Context context, int sizeDp, String text, int iconRes, int colorRes) {
        // dp becomes pixels and the cast truncates.
        int size = (int) ScreenUtils2.dpToPx(context, sizeDp);
        return new SpannableString(replaceIcon(context, text, iconRes, ContextCompat.getColor(context, colorRes), size));
    }

    /**
     * The prefix (may be null) and the text, with "@@" replaced by the icon tinted with color and
     * scaled to scale times the text height.
     */
    public static CharSequence styleText(Context context, CharSequence prefix, String text, int iconRes, int color, float scale) {
        // A 14dp base times scale: at density 2 with scale 1.5 it is 28 × 1.5, so 42 pixels.
        int size = (int) (ScreenUtils2.dpToPx(context, 14) * scale);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (prefix != null) {
            builder.append(prefix);
        }
        builder.append(replaceIcon(context, text, iconRes, color, size));
        return builder;
    }

    public static CharSequence buildRatingText(Context context, CharSequence prefix, String text, int iconRes, int color, float scale) {
        return styleText(context, prefix, text, iconRes, color, scale);
    }

    private static CharSequence replaceIcon(Context context, String text, int iconRes, int color, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(ICON_PLACEHOLDER);
        // The drawable is loaded before the check; with no placeholder or no drawable the text
        // comes back unchanged, with "@@" still visible.
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        if (index >= 0 && icon != null) {
            icon = icon.mutate();
            // The drawable is mutated before tinting so the tint stays off other users of that
            // resource.
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
            // ImageSpan draws the drawable within its bounds, so they must be set; the icon is
            // square, size by size pixels.
            icon.setBounds(0, 0, size, size);
            // EXCLUSIVE_EXCLUSIVE over exactly the two marker characters, which are drawn as the
            // image, aligned to the text baseline.
            builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), index,
                    index + ICON_PLACEHOLDER.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
