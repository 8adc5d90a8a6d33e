/*
 * Wraps one content entry from the server, in which any of epg, vod or promotion may be set.
 * getContentObjects flattens a list of entries into ContentItems, keeping the list's order, taking
 * at most one object per entry and skipping entries that hold none.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import items.ContentItem;
import tv.perception.android.model.vod.VodContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a content category: a programme, a VOD title or a promotion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiContent implements Serializable {

    @JsonProperty("epg")
    private Epg epg;
    @JsonProperty("vod")
    private VodContent vod;
    @JsonProperty("promotion")
    private Promotion promotion;

    public Epg getEpg() {
        return epg;
    }

    public VodContent getVod() {
        return vod;
    }


    /**
     * The programmes, titles and promotions that the entries hold, in order.
     */
    public static List<ContentItem> getContentObjects(List<ApiContent> contents) {
        List<ContentItem> items = new ArrayList<>();
        // A null list gives an empty list rather than null.
        if (contents != null) {
            for (ApiContent content : contents) {
                // When an entry holds more than one object, the programme wins over the title and
                // the title over the promotion. For example, an entry with both epg and vod
                // contributes only its epg.
                if (content.epg != null) {
                    items.add(content.epg);
                } else if (content.vod != null) {
                    items.add(content.vod);
                } else if (content.promotion != null) {
                    items.add(content.promotion);
                }
            }
        }
        return items;
    }
}
