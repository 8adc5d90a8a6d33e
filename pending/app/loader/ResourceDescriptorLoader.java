package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import k2.l;
import k2.m_2;
import k2.n_2;

/**
 * Loads {@link ParcelFileDescriptor} data for resource ids through a
 * loader for {@link Uri}s.
 */
public class ResourceDescriptorLoader
extends n_2<ParcelFileDescriptor> {

    /**
     * The context goes to the superclass together with the Uri-keyed loader. This class adds no
     * logic for resource ids.
     */
    public ResourceDescriptorLoader(Context context, l<Uri, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }


    /**
     * Factory for {@link ResourceDescriptorLoader}.
     */
    public static class IntegerFactory implements m_2<Integer, ParcelFileDescriptor> {

        @Override
        public l<Integer, ParcelFileDescriptor> b(Context context, k2.c_2 multiFactory) {
            // Each call builds a new loader around the Uri-to-ParcelFileDescriptor loader from
            // multiFactory, plus the given context.
            return new ResourceDescriptorLoader(context,
                                                multiFactory.a(Uri.class,
                                                                                   ParcelFileDescriptor.class));
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
