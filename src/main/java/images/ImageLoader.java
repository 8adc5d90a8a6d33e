package images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import app.settings.ChannelRepository;

import tv.perception.android.App;
import tv.perception.android.model.Channel;

/**
 * Loads one image as a bitmap (through Glide) and hands it to a Listener and/or an ImageView,
 * together with the kind of image it is. An image that fails to load falls back to the logo of
 * the channel set with channel(), reported as a CHANNEL image.
 */
public class ImageLoader {

    /**
     * What an image shows and where; decides the fallback and how it is presented.
     */
    public enum ImageType {
        EMPTY, CHANNEL, RADIO, EPG, EPG_DETAIL, EPG_DETAIL_CHANNEL_LOGO, VOD, PVR, RECOMMENDED, END_SCREEN
    }

    /**
     * Told on the main thread when the bitmap is there; it is null when nothing could be loaded.
     */
    public interface Listener {
        void onImageLoaded(Bitmap bitmap, ImageType type);
    }

    private final Listener listener;
    private ImageView imageView;
    private ImageType type = ImageType.EPG;
    private int channelId;
    private boolean crop;
    private boolean crossFade;

    public ImageLoader(Listener listener) {
        this.listener = listener;
    }

    public static ImageLoader with(Listener listener) {
        return new ImageLoader(listener);
    }

    /**
     * @param listener  told as well, or null
     * @param imageView shows the loaded bitmap
     */
    public static ImageLoader of(Listener listener, ImageView imageView) {
        ImageLoader loader = new ImageLoader(listener);
        loader.imageView = imageView;
        return loader;
    }

    public ImageLoader type(ImageType type) {
        this.type = type;
        return this;
    }

    /**
     * @param channelId the channel whose logo stands in when the image fails, 0 for none
     */
    public ImageLoader channel(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public ImageLoader crop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImageLoader crossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }

    public void load(String url) {
        load(url, 0, 0);
    }

    /**
     * Loads url scaled to width x height px (both 0 for the image's own size).
     */
    public void load(String url, int width, int height) {
        request(url, type, width, height);
    }

    private void request(final String url, final ImageType requestType, final int width, final int height) {
        if (url == null || url.isEmpty()) {
            onFailed(requestType, width, height);
            return;
        }
        BitmapRequestBuilder<String, Bitmap> builder = Glide.with(App.getAppContext()).load(url).asBitmap();
        if (crop) {
            builder = builder.centerCrop();
        }
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                deliver(bitmap, requestType);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                onFailed(requestType, width, height);
            }
        });
    }

    private void onFailed(ImageType failedType, int width, int height) {
        Channel channel = channelId != 0 ? ChannelRepository.getChannel(channelId) : null;
        if (channel != null && failedType != ImageType.CHANNEL && failedType != ImageType.EPG_DETAIL_CHANNEL_LOGO) {
            request(channel.getImageUrl(true, false), ImageType.CHANNEL, width, height);
        } else {
            deliver(null, failedType);
        }
    }

    private void deliver(Bitmap bitmap, ImageType deliveredType) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (crossFade) {
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f).setDuration(200).start();
            }
        }
        if (listener != null) {
            listener.onImageLoaded(bitmap, deliveredType);
        }
    }
}
