package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads an image and keeps it as a JPEG file in a folder of the app's cache, so that it can be
 * shared through LibraryContentProvider.
 */
public class ImageFetcher {

    public interface Callback {
        /**
         * @param result the file and its path below the folder ("/name"), or null when the image
         *               could not be had
         */
        void onFetched(Pair<File, String> result);
    }

    public static void fetchToCache(Context context, String folder, String url, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFetched(null);
            return;
        }
        File dir = new File(context.getCacheDir(), folder);
        String name = "/" + Integer.toHexString(url.hashCode()) + ".jpg";
        Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                File file = new File(dir, name);
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    callback.onFetched(new Pair<>(file, name));
                } catch (IOException e) {
                    Logger.log("[SHARE] image not cached: " + e);
                    callback.onFetched(null);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.onFetched(null);
            }
        });
    }
}
