package tv.perception.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import images.ImageLoader;

import transform.BlurTransformation;

/**
 * A card image that loads itself from a URL, falling back to its channel's logo, and can paint a
 * blurred copy of the image into another view behind it. A load still running when the view is
 * reset or given another URL (e.g. on recycling) is ignored when it ends.
 */
public class ImageViewLoader extends AppCompatImageView {

    private static final int BLUR_RADIUS = 100;

    private int channelId;
    private ImageLoader.ImageType imageType = ImageLoader.ImageType.EMPTY;
    private ImageLoader.ImageType displayType;
    private boolean blurEnabled;
    private ImageView blurTarget;
    /** Counts loads; only the latest one is shown. */
    private int requestId;
    private int pendingRequest = -1;

    public ImageViewLoader(Context context) {
        super(context);
    }

    public ImageViewLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewLoader setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public ImageViewLoader setImageType(ImageLoader.ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    /**
     * Where the card is shown (END_SCREEN, RECOMMENDED): such cards crop their images to fill.
     */
    public void setDisplayType(ImageLoader.ImageType displayType) {
        this.displayType = displayType;
    }

    public ImageViewLoader setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        return this;
    }

    /**
     * @param blurTarget gets a blurred copy of each loaded image, or null for none
     */
    public ImageViewLoader setBlurTarget(ImageView blurTarget) {
        this.blurTarget = blurTarget;
        return this;
    }

    /**
     * Loads url (null shows nothing but the channel logo, if a channel is set).
     */
    public void loadUrl(String url) {
        pendingRequest = ++requestId;
        if (imageType == ImageLoader.ImageType.EMPTY || (url == null && channelId == 0)) {
            setImageDrawable(null);
            return;
        }
        boolean crop = displayType != null || imageType == ImageLoader.ImageType.EPG
                || imageType == ImageLoader.ImageType.VOD || imageType == ImageLoader.ImageType.PVR;
        new Request(this, pendingRequest).load(url, imageType, channelId, crop);
    }

    /**
     * Drops the image and any load still running.
     */
    public void clear() {
        pendingRequest = ++requestId;
        setImageDrawable(null);
        if (blurTarget != null) {
            blurTarget.setImageDrawable(null);
        }
    }

    /**
     * Like clear(), and back to the default cropping a recycled card may have changed.
     */
    public void reset() {
        clear();
        setScaleType(ScaleType.CENTER_CROP);
    }

    private void show(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (blurEnabled && blurTarget != null && bitmap != null) {
            blurTarget.setImageBitmap(BlurTransformation.blur(bitmap, BLUR_RADIUS));
        }
    }

    /** One load, shown only if it is still the view's latest. */
    private static final class Request implements ImageLoader.Listener {
        private final ImageViewLoader view;
        private final int id;

        Request(ImageViewLoader view, int id) {
            this.view = view;
            this.id = id;
        }

        void load(String url, ImageLoader.ImageType type, int channelId, boolean crop) {
            new ImageLoader(this).type(type).channel(channelId).crop(crop).load(url);
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, ImageLoader.ImageType type) {
            if (view.pendingRequest == id) {
                view.show(bitmap);
            }
        }
    }
}
