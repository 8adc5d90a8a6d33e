/*
 * Serves ParcelFileDescriptor data for Integer resource ids: the inherited ResourceLoader uses the
 * given context to map each id to a Uri and passes it to the Uri-keyed loader. IntegerFactory
 * builds that Uri loader from the shared GenericLoaderFactory, so resource requests reuse the Uri
 * path registered there.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;

/**
 * Loads {@link ParcelFileDescriptor} data for resource ids through a
 * loader for {@link Uri}s.
 */
public class ResourceDescriptorLoader
extends ResourceLoader<ParcelFileDescriptor> {

    public ResourceDescriptorLoader(Context context, ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }


    /**
     * Factory for {@link ResourceDescriptorLoader}.
     */
    public static class IntegerFactory implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Integer, ParcelFileDescriptor> build(Context context, GenericLoaderFactory multiFactory) {
            // The caller's context is passed through unchanged, and a fresh Uri loader is
            // requested on each build.
            return new ResourceDescriptorLoader(context,
                                                multiFactory.buildModelLoader(Uri.class,
                                                                                   ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
