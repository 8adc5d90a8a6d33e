package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import items.ContentItem;
import tv.perception.android.model.vod.VodContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a content category: a programme or a VOD title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiContent implements Serializable {

    @JsonProperty("epg")
    private Epg epg;
    @JsonProperty("vod")
    private VodContent vod;

    public Epg getEpg() {
        return epg;
    }

    public VodContent getVod() {
        return vod;
    }


    /**
     * The programmes and titles that the entries hold, in order.
     */
    public static List<ContentItem> getContentObjects(List<ApiContent> contents) {
        List<ContentItem> items = new ArrayList<>();
        if (contents != null) {
            for (ApiContent content : contents) {
                if (content.epg != null) {
                    items.add(content.epg);
                } else if (content.vod != null) {
                    items.add(content.vod);
                }
            }
        }
        return items;
    }
}
