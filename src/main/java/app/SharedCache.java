/*
 * Keeps a thread-shared map of values by string key. A null key makes get and pop return null and
 * makes put and remove do nothing. Every access also locks the map, so each logged operation runs
 * as one step.
 */
package app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.Logger;

public class SharedCache<T> {
    private final Map<String, T> cache = new ConcurrentHashMap<>();

    public void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public T get(String key) {
        if (key == null) return null;
        synchronized (cache) {
            Logger.debug("[SaveInstanceState] App.getFromShared(" + key + ")");
            return cache.get(key);
        }
    }

    /**
     * Returns the stored value and removes it in a single locked step, or returns null if the key
     * is absent.
     */
    public T pop(String key) {
        if (key == null) return null;
        synchronized (cache) {
            Logger.debug("[SaveInstanceState] App.pop(" + key + ")");
            return cache.remove(key);
        }
    }

    public void put(String key, T value) {
        if (key == null) return;
        synchronized (cache) {
            Logger.debug("[SaveInstanceState] App.putToSharedCache(" + key + ")");
            // A ConcurrentHashMap rejects null values, so passing null here throws a
            // NullPointerException.
            cache.put(key, value);
        }
    }

    public void remove(String key) {
        if (key == null) return;
        synchronized (cache) {
            Logger.debug("[SaveInstanceState] App.removeFromSharedCache(" + key + ")");
            cache.remove(key);
        }
    }
}
