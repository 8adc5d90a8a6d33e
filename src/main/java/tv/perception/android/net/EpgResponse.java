package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.CacheManager;
import tv.perception.android.model.Epg;

/**
 * The programmes of the asked channels and times, which also go into the EPG cache.
 */
public class EpgResponse extends ApiResponse {

    @JsonProperty("entries")
    private ArrayList<Epg> entries;

    @Override
    public void afterProcess() {
        super.afterProcess();
        CacheManager.put(getEntries());
    }

    public ArrayList<Epg> getEntries() {
        return entries != null ? entries : new ArrayList<>();
    }

    /**
     * The programmes of one channel, in the order the server sent them.
     */
    public ArrayList<Epg> getForChannel(int channelId) {
        ArrayList<Epg> list = new ArrayList<>();
        for (Epg epg : getEntries()) {
            if (epg.getChannelId() == channelId) {
                list.add(epg);
            }
        }
        return list;
    }
}
