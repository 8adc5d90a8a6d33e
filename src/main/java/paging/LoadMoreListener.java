package paging;

/**
 * Asked for the next page of a paged list.
 */
public interface LoadMoreListener {

    /**
     * @param id        the id of the list (e.g. its category id)
     * @param fromIndex the index of the first item to load
     * @param total     the total number of items the list has on the server
     */
    void onLoadMore(Object id, int fromIndex, int total);
}
