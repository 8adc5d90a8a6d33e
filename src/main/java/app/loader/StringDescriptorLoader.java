/*
 * Serves ParcelFileDescriptor data for String models by letting the inherited StringLoader turn
 * each string into a Uri and delegating to a Uri-keyed loader. StringFactory obtains that loader
 * from the shared GenericLoaderFactory, so strings end up on the same Uri path that the File and
 * resource-id factories also request.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

/**
 * Loads {@link ParcelFileDescriptor} data for {@link String} models through a
 * loader for {@link Uri}s.
 */
public class StringDescriptorLoader
extends StringLoader<ParcelFileDescriptor> {

    public StringDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }


    /**
     * Factory for {@link StringDescriptorLoader}.
     */
    public static class StringFactory
    implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(Context context, GenericLoaderFactory multiFactory) {
            return new StringDescriptorLoader(
                multiFactory.buildModelLoader(Uri.class,
                                                   ParcelFileDescriptor.class));
        }

        /**
         * The factory keeps no state, so there is nothing to release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }

}
