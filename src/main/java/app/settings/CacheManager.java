package app.settings;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.lock.PasswordTarget;
import tv.perception.android.model.Epg;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.net.ApiClient;

/**
 * The programmes (EPG) loaded so far, per channel and ordered by start time. ApiClient.getEpg
 * puts every programme it receives here.
 */
public class CacheManager {

    /**
     * Receives the programmes loadEpg found; an empty list when none could be loaded.
     */
    public interface EpgCallback {
        void onEpgLoaded(List<Epg> epgList);
    }

    private static final Map<Integer, TreeMap<Long, Epg>> epgByChannel = new HashMap<>();

    public static synchronized void put(List<Epg> epgs) {
        if (epgs == null) {
            return;
        }
        for (Epg epg : epgs) {
            TreeMap<Long, Epg> channel = epgByChannel.get(epg.getChannelId());
            if (channel == null) {
                channel = new TreeMap<>();
                epgByChannel.put(epg.getChannelId(), channel);
            }
            channel.put(epg.getStart(), epg);
        }
    }

    public static synchronized void clear() {
        epgByChannel.clear();
    }

    /**
     * The programme running on the channel at the time, or null when none is cached.
     */
    @Nullable
    public static synchronized Epg getEpg(int channelId, long time) {
        TreeMap<Long, Epg> channel = epgByChannel.get(channelId);
        if (channel == null) {
            return null;
        }
        Map.Entry<Long, Epg> entry = channel.floorEntry(time);
        return entry != null && time < entry.getValue().getEnd() ? entry.getValue() : null;
    }

    /**
     * The programme offset programmes after (or, negative, before) the one running at the time.
     */
    @Nullable
    public static synchronized Epg getEpg(int channelId, int offset, long time) {
        TreeMap<Long, Epg> channel = epgByChannel.get(channelId);
        Epg current = getEpg(channelId, time);
        if (channel == null || current == null) {
            return null;
        }
        Map.Entry<Long, Epg> entry = channel.floorEntry(current.getStart());
        for (int i = 0; entry != null && i < Math.abs(offset); i++) {
            entry = offset > 0 ? channel.higherEntry(entry.getKey()) : channel.lowerEntry(entry.getKey());
        }
        return entry != null ? entry.getValue() : null;
    }

    @Nullable
    public static Epg getEpgAt(int channelId, long time) {
        return getEpg(channelId, time);
    }

    /**
     * The cached programme of the channel starting exactly at start.
     */
    @Nullable
    public static synchronized Epg getCachedEpg(int channelId, long start) {
        TreeMap<Long, Epg> channel = epgByChannel.get(channelId);
        return channel != null ? channel.get(start) : null;
    }

    /**
     * The cached programme of the channel with the id.
     */
    @Nullable
    public static synchronized Epg findProgram(int channelId, long programId) {
        TreeMap<Long, Epg> channel = epgByChannel.get(channelId);
        if (channel != null) {
            for (Epg epg : channel.values()) {
                if (epg.getId() == programId) {
                    return epg;
                }
            }
        }
        return null;
    }

    /**
     * What a protected channel's password unlocks: its programme at the time.
     */
    @Nullable
    public static PasswordTarget getPasswordTarget(int channelId, long time) {
        return getEpg(channelId, time);
    }

    /**
     * Answers on the main thread with the programme at the time, from the cache or else from the
     * server.
     */
    public static void loadEpg(final int channelId, final long time, final EpgCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Epg cached = getEpg(channelId, time);
        if (cached != null) {
            main.post(() -> callback.onEpgLoaded(Collections.singletonList(cached)));
            return;
        }
        new Thread(() -> {
            ApiClient.getEpg(EpgPosition.get(Collections.singletonList(channelId), time), 0);
            Epg epg = getEpg(channelId, time);
            List<Epg> result = new ArrayList<>();
            if (epg != null) {
                result.add(epg);
            }
            main.post(() -> callback.onEpgLoaded(result));
        }).start();
    }
}
