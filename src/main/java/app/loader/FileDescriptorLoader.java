/*
 * Serves ParcelFileDescriptor data for File models by handing each file to a Uri-keyed loader,
 * which the inherited FileLoader calls for the actual fetch. FileFactory builds that Uri loader
 * from the shared GenericLoaderFactory, so File requests follow whatever Uri handling is
 * registered there.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

/**
 * Loads {@link ParcelFileDescriptor} data for {@link File} models through a
 * loader for {@link Uri}s.
 */
public class FileDescriptorLoader
extends FileLoader<ParcelFileDescriptor> {

    public FileDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }


    /**
     * Factory for {@link FileDescriptorLoader}.
     */
    public static class FileFactory
    implements ModelLoaderFactory<File, ParcelFileDescriptor> {

        @Override
        public ModelLoader<File, ParcelFileDescriptor> build(Context context, GenericLoaderFactory multiFactory) {
            // Asks multiFactory for a new Uri loader on every build; nothing is cached here.
            return new FileDescriptorLoader(
                multiFactory.buildModelLoader(Uri.class,
                                                   ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
