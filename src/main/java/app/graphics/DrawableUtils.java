package app.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** Tints the drawable (mutated, so other users of the same resource keep their colour). */
    public static void tint(Context context, Drawable drawable, int colorRes) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorRes));
        }
    }
}
