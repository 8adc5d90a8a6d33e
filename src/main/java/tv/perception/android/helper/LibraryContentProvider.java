/*
 * Resolves a content URI of exactly two path segments to a file in the app's cache directory and
 * opens it read only. query, insert, delete and update do nothing and return null or 0, and every
 * file is typed as JPEG.
 */
package tv.perception.android.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the images cached for sharing (ImageFetcher) to the app a share goes to, read only:
 * content://AUTHORITY/{folder}/{file} is the file of that folder in the app's cache.
 */
public class LibraryContentProvider extends ContentProvider {

    public static final String AUTHORITY = "tv.perception.android.elshasha.library";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only folder/file URIs are served; a URI with any other number of segments is reported as
        // not found.
        if (uri.getPathSegments().size() != 2) {
            throw new FileNotFoundException(uri.toString());
        }
        File cacheDir = getContext().getCacheDir();
        // The segments arrive decoded from the URI and can contain "..". The canonical-path check
        // below keeps the resolved file inside the cache directory.
        File file = new File(new File(cacheDir, uri.getPathSegments().get(0)),
                uri.getLastPathSegment());
        try {
            // Comparing canonical paths with a trailing separator rejects ".." escapes. It also
            // rejects sibling directories whose names merely begin with the cache's name, such as
            // cache2 next to cache.
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // A path that cannot be resolved is reported as a missing file.
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
