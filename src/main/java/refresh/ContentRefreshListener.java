package refresh;

/**
 * A screen that reloads its content when asked.
 */
public interface ContentRefreshListener {

    void onContentRefresh(long delay);
}
