package items;

/**
 * An item of a sorted list (see SortedItemAdapter): its order comes from compareTo, and the two
 * checks tell the list whether an item is the same entry and whether it looks the same.
 */
public interface ListItem extends Comparable<ListItem> {

    /**
     * @return whether other stands for the same entry (e.g. the same id)
     */
    boolean isItemSame(ListItem other);

    /**
     * @return whether other shows the same content, so its row needs no rebinding
     */
    boolean isContentSame(ListItem other);
}
