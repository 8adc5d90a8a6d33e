package tv.perception.android.vision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview of the barcode scan; it knows the size of the analysed camera
 * frames so that what is drawn on it lines up with the preview.
 */
public class GraphicOverlay extends View {

    private int imageWidth;
    private int imageHeight;
    private boolean flipped;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param width   width of the analysed frames as shown (after rotation)
     * @param height  height of the analysed frames as shown
     * @param flipped whether the frames are mirrored (front camera)
     */
    public void setImageSourceInfo(int width, int height, boolean flipped) {
        this.imageWidth = width;
        this.imageHeight = height;
        this.flipped = flipped;
        postInvalidate();
    }
}
