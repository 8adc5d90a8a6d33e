package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable with a colour resource; a null drawable is left alone.
 */
public class DrawableTint {

    public static void tint(Context context, Drawable drawable, int colorRes) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorRes));
        }
    }
}
