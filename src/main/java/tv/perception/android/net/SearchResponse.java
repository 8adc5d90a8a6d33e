/*
 * Four lists, one per search section, each read from its own JSON key with no post-processing.
 * Callers pick the getter that matches the section they searched.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;

/**
 * The matches of a search in one section; only the list of that section is filled.
 */
public class SearchResponse extends ApiResponse {

    @JsonProperty("channels")
    private ArrayList<Channel> channels;

    @JsonProperty("epgs")
    private ArrayList<Epg> epgs;

    @JsonProperty("recordings")
    private ArrayList<PvrRecording> recordings;

    @JsonProperty("contents")
    private ArrayList<VodContent> contents;

    /**
     * The getters of sections that were not searched may return null, so a caller must not assume
     * any list is present.
     */
    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public ArrayList<Epg> getEpgs() {
        return epgs;
    }

    public ArrayList<PvrRecording> getRecordings() {
        return recordings;
    }

    public ArrayList<VodContent> getContents() {
        return contents;
    }
}
