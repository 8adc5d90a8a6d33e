/*
 * Produces a blurred, downscaled copy of a bitmap, either as a Glide transformation or through the
 * static blur method. blur shrinks the source eightfold, then runs three passes of boxBlur. Each
 * pass blurs horizontally into a scratch buffer and then vertically back, and the result is
 * written into the small bitmap. clamp and index let the single boxBlur routine walk either the
 * rows or the columns of the same flat pixel array. getId includes the radius, so Glide caches
 * results with different radii separately.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs an image for backgrounds: the image is scaled down by SCALE and box-blurred three times
 * (close to a gaussian) with radius / SCALE, so radius is in the image's own pixels.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SCALE = 8;
    private static final int PASSES = 3;

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output size go unused; the result is always blur's small
        // bitmap, about one eighth of the source's size.
        return blur(toTransform, radius);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }

    /**
     * @return a new, smaller, blurred copy of source
     */
    public static Bitmap blur(Bitmap source, int radius) {
        // Integer division with a floor of 1 keeps tiny sources valid: a 1000x10 image becomes
        // 125x1, and a 5x5 image becomes 1x1.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        // The copy gives a mutable bitmap, which setPixels needs in order to write the blurred
        // pixels back.
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        // The radius in small-image pixels, kept between 1 and half the longer side. Radius 80
        // gives 10; radius 5 gives 0, which is raised to 1; on a 12x6 image, radius 200 gives 25,
        // which is cut to 6.
        int r = Math.max(1, Math.min(radius / SCALE, Math.max(width, height) / 2));
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer and then columns from buffer back into
        // pixels, so after the loop the result is in pixels.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /**
     * Averages each pixel with the r pixels on each side of it along rows (or columns), channel
     * by channel, clamping at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            // The running sums start with the window around index 0; positions before the start
            // clamp to the first pixel, so that edge pixel counts r + 1 times.
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            // Sliding window: after pixel i is written, the sum gains the pixel at i + r + 1 and
            // loses the one at i - r. Each output therefore costs the same work whatever r is, and
            // both ends of the line repeat their edge pixel.
            for (int i = 0; i < length; i++) {
                // Each channel's average is truncated by integer division; alpha is unpacked with
                // >>> so an opaque pixel gives 255 rather than a negative value.
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                int add = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                int drop = in[index(line, clamp(i - r, length), width, horizontal)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    /**
     * Limits i to the range 0 to length - 1, so positions outside the line repeat its edge pixels.
     */
    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * For rows, line is y and i is x; for columns they swap, and the stride is width in both
     * cases.
     */
    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
