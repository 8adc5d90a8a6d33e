/*
 * A serializable value naming one content item by type and id, with a timestamp that the
 * two-argument constructor leaves at 0.
 */
package tv.perception.android.net.request;

import java.io.Serializable;

import types.ContentType;

public class ContentRequest implements Serializable {

    private int contentId;
    private ContentType contentType;
    private long timestamp;

    public ContentRequest(ContentType type, int id) {
        contentId = id;
        contentType = type;
    }

    public ContentRequest(int contentId, ContentType contentType, long timestamp) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.timestamp = timestamp;
    }

    public int getContentId() {
        return contentId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
