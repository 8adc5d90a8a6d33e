/*
 * Adapts a LegacyBarcodeParcel to BarcodeSource by reading its public fields directly, and
 * getBoundingBox derives the enclosing rectangle from the corner points.
 */
package barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import visionmodel.LegacyBarcodeParcel;

/**
 * Exposes a {@link LegacyBarcodeParcel} through the {@link BarcodeData} interface.
 */
public final class LegacyBarcodeWrapper implements BarcodeSource {

    private final LegacyBarcodeParcel barcode;

    public LegacyBarcodeWrapper(LegacyBarcodeParcel barcode) {
        this.barcode = barcode;
    }

    @Override
    public final Rect getBoundingBox() {
        // A null cornerPoints field gives a null box. Otherwise each point widens the min/max
        // range, so corners (3,4), (9,1), (7,12) yield Rect(3, 1, 9, 12). A zero-length array
        // returns a rect whose left is Integer.MAX_VALUE and whose right is Integer.MIN_VALUE.
        if (barcode.cornerPoints != null) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i = 0; i < barcode.cornerPoints.length; i++) {
                Point point = barcode.cornerPoints[i];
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
        return barcode.rawValue;
    }

    @Override
    public final int getValueType() {
        return barcode.valueType;
    }

    @Override
    public final Point[] getCornerPoints() {
        return barcode.cornerPoints;
    }

    @Override
    public final int getFormat() {
        return barcode.format;
    }
}
