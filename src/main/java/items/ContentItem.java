package items;

import java.io.Serializable;

/**
 * An item that a content list or card row can show: a programme, a channel, a VOD title, a
 * recording, an album, a promotion... Lists of items travel in bundles, hence Serializable.
 */
public interface ContentItem extends Serializable {
}
