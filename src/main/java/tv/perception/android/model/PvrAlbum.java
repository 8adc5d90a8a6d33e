/*
 * Holds an album read from JSON: id, name, type, owning profile guid, a recording count and the
 * recordings, and turns the name into a tappable span. totalRecordings is read separately from the
 * recordings list and has no setter; the list itself may be null when the JSON omits it.
 */
package tv.perception.android.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import enums.AlbumType;
import items.ContentItem;
import spans.TagClickableSpan;

/**
 * An album of network recordings, owned by one profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PvrAlbum implements ContentItem {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private AlbumType type;

    @JsonProperty("ownerProfileGuid")
    private String ownerProfileGuid;

    @JsonProperty("totalRecordings")
    private int totalRecordings;

    @JsonProperty("recordings")
    private List<PvrRecording> recordings;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AlbumType getType() {
        return type;
    }

    public void setType(AlbumType type) {
        this.type = type;
    }

    public String getOwnerProfileGuid() {
        return ownerProfileGuid;
    }

    public void setOwnerProfileGuid(String ownerProfileGuid) {
        this.ownerProfileGuid = ownerProfileGuid;
    }

    public int getTotalRecordings() {
        return totalRecordings;
    }

    public List<PvrRecording> getRecordings() {
        return recordings;
    }

    /**
     * The album's name as a tappable text; a tap hands this album to the listener.
     */
    public SpannableString getAlbumNameTextSpannable(Context context, TagClickableSpan.OnTagClickListener listener) {
        // A null name becomes empty text, so the span then covers zero characters and there is
        // nothing to tap.
        SpannableString text = new SpannableString(name != null ? name : "");
        // The span holds this album object itself and covers the whole name; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the span.
        text.setSpan(new TagClickableSpan(this, listener), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
