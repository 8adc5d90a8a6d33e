package categories;

import java.util.List;

import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.net.ApiException;

/**
 * Receives what a {@link CategoryLoader} loads, on the main thread.
 */
public interface CategoryCallbacks {

    /**
     * True when a load starts.
     */
    void onLoading(boolean loading);

    /**
     * A load failed; not called for categories whose errors are ignored.
     */
    void onError(ApiException exception);

    /**
     * Every load that was started has ended.
     */
    void onCompleted();

    /**
     * A category arrived with its contents in getResponseData(); action tells whether they
     * replace (REFRESH) or extend (ADD) the shown ones.
     */
    void onCategoryUpdated(ApiContentCategory category, CategoryRequest.ContentRequestAction action);

    /**
     * The list of categories, without their contents, before their contents are loaded.
     */
    default void onRootResponse(List<ApiContentCategory> categories) {
    }

    /**
     * A category came back without contents.
     */
    default void onRemoveCategory(ApiContentCategory category) {
    }

    /**
     * A loaded category has a refresh interval or time at which it should be loaded again.
     */
    default void onCategoryRefresh(ApiContentCategory category) {
    }
}
