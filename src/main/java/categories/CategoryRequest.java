package categories;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import asynctask.AsyncTask;
import items.ContentItem;
import tv.perception.android.model.ApiContent;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.CategoriesResponse;
import tv.perception.android.net.ContentCategoryResponse;
import types.CategoryType;

/**
 * Loads content categories through ApiClient in background tasks and reports them to its
 * callbacks: the category list, then each category with the first page of its contents.
 * Categories with a refreshInterval or refreshAtTimestamp are reported to onCategoryRefresh so
 * the screen can load them again later.
 */
public class CategoryRequest implements CategoryLoader {

    /**
     * How a loaded page is applied to the shown contents.
     */
    public enum ContentRequestAction {
        /** The page replaces the shown contents. */
        REFRESH,
        /** The page is appended to the shown contents. */
        ADD
    }

    /**
     * The number of contents loaded for a row at first.
     */
    private static final int PAGE_SIZE = 20;

    private CategoryCallbacks callbacks;
    private final List<AsyncTask<?, ?>> running = new ArrayList<>();

    public CategoryRequest(CategoryCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void loadCategories() {
        start(new AsyncTask<Void, CategoriesResponse>() {
            @Override
            public CategoriesResponse doInBackground(Void... input) {
                return ApiClient.getCategories(true);
            }

            @Override
            public void onPostExecute(CategoriesResponse response) {
                if (finish(this) && !failed(response, false)) {
                    List<ApiContentCategory> categories = response.getContentCategories() != null
                            ? response.getContentCategories() : new ArrayList<>();
                    callbacks.onRootResponse(categories);
                    List<Integer> ids = new ArrayList<>();
                    for (ApiContentCategory category : categories) {
                        ids.add(category.getCategoryId());
                    }
                    if (!ids.isEmpty()) {
                        loadPage(ids, null, 0, PAGE_SIZE, ContentRequestAction.REFRESH, false, true);
                    }
                }
                completeIfIdle();
            }
        });
    }

    /**
     * A category without an id (0) is looked up in the category list by its type.
     */
    @Override
    public void loadCategory(ApiContentCategory category) {
        List<Integer> ids = new ArrayList<>();
        ids.add(category.getCategoryId());
        ContentRequestAction action = category.getRequestAction() != null ? category.getRequestAction() : ContentRequestAction.REFRESH;
        CategoryType type = category.getCategoryId() == 0 ? category.getType() : null;
        loadPage(ids, type, 0, PAGE_SIZE, action, category.isIgnoreError(), false);
    }

    @Override
    public void loadContents(int categoryId, int from, int to, int total, ContentRequestAction action) {
        if (total > 0 && from >= total) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(categoryId);
        loadPage(ids, null, from, total > 0 ? Math.min(to, total) : to, action, false, false);
    }

    @Override
    public void onDestroy() {
        for (AsyncTask<?, ?> task : running) {
            task.cancel();
        }
        running.clear();
        callbacks = null;
    }

    /**
     * @param type      when not null, ids is replaced by the id of the first category of this type
     * @param skipEmpty whether categories without contents go to onRemoveCategory instead of
     *                  onCategoryUpdated
     */
    private void loadPage(List<Integer> ids, CategoryType type, int from, int to, ContentRequestAction action,
                          boolean ignoreError, boolean skipEmpty) {
        start(new AsyncTask<Void, ApiResponse>() {
            @Override
            public ApiResponse doInBackground(Void... input) {
                if (type != null) {
                    CategoriesResponse categories = ApiClient.getCategories(true);
                    if (categories.getErrorType() != 0) {
                        return categories;
                    }
                    ids.clear();
                    if (categories.getContentCategories() != null) {
                        for (ApiContentCategory category : categories.getContentCategories()) {
                            if (category.getType() == type) {
                                ids.add(category.getCategoryId());
                                break;
                            }
                        }
                    }
                    if (ids.isEmpty()) {
                        return new ContentCategoryResponse();
                    }
                }
                return ApiClient.getCategory(ids, from, to, true);
            }

            @Override
            public void onPostExecute(ApiResponse answer) {
                ContentCategoryResponse response = answer instanceof ContentCategoryResponse ? (ContentCategoryResponse) answer : null;
                if (finish(this) && !failed(answer, ignoreError) && response != null && response.getContentCategories() != null) {
                    for (ApiContentCategory category : response.getContentCategories()) {
                        if (callbacks == null) {
                            return;
                        }
                        category.setRequestAction(action);
                        category.setResponseData(toItems(category));
                        if (skipEmpty && category.getResponseData().isEmpty()) {
                            callbacks.onRemoveCategory(category);
                        } else {
                            callbacks.onCategoryUpdated(category, action);
                            if (category.getRefreshInterval() > 0 || category.getRefreshAtTimestamp() > 0) {
                                callbacks.onCategoryRefresh(category);
                            }
                        }
                    }
                }
                completeIfIdle();
            }
        });
    }

    /**
     * The category's contents as items: the store's categories for VOD_ROOT_CATEGORIES, else its
     * programmes and titles.
     */
    private static List<ContentItem> toItems(ApiContentCategory category) {
        if (category.getType() == CategoryType.VOD_ROOT_CATEGORIES && category.getVodCategories() != null) {
            return new ArrayList<>(category.getVodCategories());
        }
        return ApiContent.getContentObjects(category.getContents());
    }

    private void start(AsyncTask<Void, ?> task) {
        if (callbacks == null) {
            return;
        }
        if (running.isEmpty()) {
            callbacks.onLoading(true);
        }
        running.add(task);
        task.execute();
    }

    /**
     * @return false when the loader was destroyed meanwhile.
     */
    private boolean finish(AsyncTask<?, ?> task) {
        running.remove(task);
        return callbacks != null;
    }

    /**
     * Reports a failed response unless its errors are ignored.
     */
    private boolean failed(ApiResponse response, boolean ignoreError) {
        if (response.getErrorType() == 0) {
            return false;
        }
        Logger.log("[CATEGORIES] load failed: " + response.getErrorType());
        if (!ignoreError && !response.isSkipErrorHandling()) {
            callbacks.onError(new ApiException(response));
        }
        return true;
    }

    private void completeIfIdle() {
        if (callbacks != null && running.isEmpty()) {
            callbacks.onCompleted();
        }
    }
}
