package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import k2.l;
import k2.m_2;

/**
 * Loads {@link ParcelFileDescriptor} data for {@link File} models through a
 * loader for {@link Uri}s.
 */
public class FileDescriptorLoader
extends k2.b_2<ParcelFileDescriptor> {

    /**
     * Wraps the given Uri-keyed loader. This class adds no logic of its own for File models.
     */
    public FileDescriptorLoader(l<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }


    /**
     * Factory for {@link FileDescriptorLoader}.
     */
    public static class FileFactory
    implements m_2<File, ParcelFileDescriptor> {

        @Override
        public l<File, ParcelFileDescriptor> b(Context context, k2.c_2 multiFactory) {
            // Each call builds a new loader around the Uri-to-ParcelFileDescriptor loader taken
            // from multiFactory.
            return new FileDescriptorLoader(
                multiFactory.a(Uri.class,
                                                   ParcelFileDescriptor.class));
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
