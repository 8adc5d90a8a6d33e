/*
 * Adapts a BarcodeParcel to BarcodeSource, and every getter reads straight from the parcel; only
 * getBoundingBox computes a value, taking the axis-aligned box around the corner points.
 */
package barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import visionmodel.BarcodeParcel;

/**
 * Exposes a {@link BarcodeParcel} through the {@link BarcodeData} interface.
 */
public final class BarcodeWrapper implements BarcodeSource {

    private final BarcodeParcel barcode;

    public BarcodeWrapper(BarcodeParcel barcode) {
        this.barcode = barcode;
    }

    @Override
    public final Rect getBoundingBox() {
        // With no corner points, the method returns null. Otherwise it returns the min/max of x
        // and y over all points, so corners (10,20), (50,25), (48,70), (8,66) give Rect(8, 20, 50,
        // 70). An empty array leaves left at Integer.MAX_VALUE and right at Integer.MIN_VALUE.
        Point[] boundingBox = barcode.getCornerPoints();
        if (boundingBox != null) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (Point point : boundingBox) {
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }
            return new Rect(minX, minY, maxX, maxY);
        }
        return null;
    }

    @Override
    public final String getRawValue() {
        return barcode.getRawValue();
    }

    @Override
    public final int getValueType() {
        return barcode.getValueType();
    }

    @Override
    public final Point[] getCornerPoints() {
        return barcode.getCornerPoints();
    }

    @Override
    public final int getFormat() {
        return barcode.getFormat();
    }
}
