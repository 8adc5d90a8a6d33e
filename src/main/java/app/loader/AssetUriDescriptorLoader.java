package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

/**
 * Loads {@link ParcelFileDescriptor}s for {@link Uri}s, reading asset paths
 * from the application's assets.
 */
public class AssetUriDescriptorLoader
extends UriLoader<ParcelFileDescriptor> {

    /**
     * The concrete loader is keyed by GlideUrl, matching what UriFactory requests from multiFactory.
     */
    public AssetUriDescriptorLoader(Context context, ModelLoader<GlideUrl, ParcelFileDescriptor> concreteLoader) {
        super(context, concreteLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getAssetPathFetcher(Context context, String uri) {
        // String paths are opened through the application context's AssetManager rather than the
        // passed context directly.
        return new FileDescriptorAssetPathFetcher(context
                                                           .getApplicationContext()
                                                           .getAssets(),
                                                  uri);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getLocalUriFetcher(Context context, Uri uri) {
        // Uri inputs go to FileDescriptorLocalUriFetcher with the caller's context unchanged.
        return new FileDescriptorLocalUriFetcher(context, uri);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor}s from Uris.
     */
    public static class UriFactory
    implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, GenericLoaderFactory multiFactory) {
            // Each call builds a new loader with a fresh GlideUrl-keyed delegate from multiFactory.
            return new AssetUriDescriptorLoader(context,
                                                multiFactory.buildModelLoader(GlideUrl.class,
                                                                                  ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
