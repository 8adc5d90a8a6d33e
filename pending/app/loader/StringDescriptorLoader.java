package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import k2.l;
import k2.m_2;
import k2.p_2;

/**
 * Loads {@link ParcelFileDescriptor} data for {@link String} models through a
 * loader for {@link Uri}s.
 */
public class StringDescriptorLoader
extends p_2<ParcelFileDescriptor> {

    /**
     * Wraps the given Uri-keyed loader. This class adds no logic of its own for String models.
     */
    public StringDescriptorLoader(l<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }


    /**
     * Factory for {@link StringDescriptorLoader}.
     */
    public static class StringFactory
    implements m_2<String, ParcelFileDescriptor> {

        @Override
        public l<String, ParcelFileDescriptor> b(Context context, k2.c_2 multiFactory) {
            // Each call builds a new loader around the Uri-to-ParcelFileDescriptor loader taken
            // from multiFactory.
            return new StringDescriptorLoader(
                multiFactory.a(Uri.class,
                                                   ParcelFileDescriptor.class));
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

}
