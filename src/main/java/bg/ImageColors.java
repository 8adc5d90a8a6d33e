package bg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;

import androidx.palette.graphics.Palette;

/**
 * The dominant colour of an image, kept per channel so a logo is analysed once.
 */
public class ImageColors {

    private static final SparseIntArray dominantColors = new SparseIntArray();

    private ImageColors() {
    }

    /**
     * @param channelId the channel the bitmap belongs to; the first colour found for it is reused
     * @param bitmap    the image, or null for transparent
     * @param alpha     the opacity of the returned colour, 0 to 1
     */
    public static int dominantColor(int channelId, Bitmap bitmap, float alpha) {
        int color;
        synchronized (dominantColors) {
            color = dominantColors.get(channelId, Color.TRANSPARENT);
        }
        if (color == Color.TRANSPARENT) {
            if (bitmap == null) {
                return Color.TRANSPARENT;
            }
            color = Palette.from(bitmap).generate().getDominantColor(Color.TRANSPARENT);
            synchronized (dominantColors) {
                dominantColors.put(channelId, color);
            }
        }
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
