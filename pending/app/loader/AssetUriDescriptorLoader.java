package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import e2.e_2;

import k2.l;
import k2.m_2;
import k2.q_2;

/**
 * Loads {@link ParcelFileDescriptor}s for {@link Uri}s, reading asset paths
 * from the application's assets.
 */
public class AssetUriDescriptorLoader
extends q_2<ParcelFileDescriptor> {

    /**
     * The concrete loader is keyed by k2.d_2, matching what UriFactory requests from multiFactory.
     */
    public AssetUriDescriptorLoader(Context context, l<k2.d_2, ParcelFileDescriptor> concreteLoader) {
        super(context, concreteLoader);
    }

    @Override
    protected e2.c_2<ParcelFileDescriptor> b(Context context, String uri) {
        // String paths are opened through the application context's AssetManager rather than the
        // passed context directly.
        return new e2.d_2(context
                                                           .getApplicationContext()
                                                           .getAssets(),
                                                  uri);
    }

    @Override
    protected e2.c_2<ParcelFileDescriptor> c(Context context, Uri uri) {
        // Uri inputs go to e_2 with the caller's context unchanged.
        return new e_2(context, uri);
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor}s from Uris.
     */
    public static class UriFactory
    implements m_2<Uri, ParcelFileDescriptor> {

        @Override
        public l<Uri, ParcelFileDescriptor> b(Context context, k2.c_2 multiFactory) {
            // Each call builds a new loader with a fresh k2.d_2-keyed delegate from multiFactory.
            return new AssetUriDescriptorLoader(context,
                                                multiFactory.a(k2.d_2.class,
                                                                                  ParcelFileDescriptor.class));
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
