package storage;

import android.content.Context;

import com.bumptech.glide.Glide;

import app.settings.CacheManager;

/**
 * Drops what the previous session left in memory once a new login succeeded: the cached
 * programmes and the decoded images, which may belong to another account or profile. The channels
 * stay until the picked profile's replace them (ProfileResponse), as screens read them meanwhile.
 */
public class SessionCleaner implements AutoCloseable {

    private Context context;

    public SessionCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void clear() {
        CacheManager.clear();
        Glide.get(context).clearMemory();
    }

    /**
     * Lets go of the context; the cleaner is not used again.
     */
    @Override
    public void close() {
        context = null;
    }
}
