package storage;

import android.content.Context;

import com.bumptech.glide.Glide;

import app.settings.CacheManager;
import app.settings.ChannelRepository;

/**
 * Drops what the previous session left in memory once a new login succeeded: the cached
 * programmes, the channels (home loads them again when it resumes) and the decoded images, which
 * may belong to another account or profile.
 */
public class SessionCleaner implements AutoCloseable {

    private Context context;

    public SessionCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void clear() {
        CacheManager.clear();
        ChannelRepository.clear();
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
