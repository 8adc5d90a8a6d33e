package categories;

import tv.perception.android.model.ApiContentCategory;

/**
 * Loads content categories (rows) and their contents for a {@link CategoryCallbacks}.
 */
public interface CategoryLoader {

    /**
     * Loads the list of categories, then the first page of each one's contents.
     */
    void loadCategories();

    /**
     * Loads the first page of one category's contents again, applied by its request action.
     */
    void loadCategory(ApiContentCategory category);

    /**
     * Loads the contents from index from up to (not including) to of a category.
     *
     * @param total the number of contents the category is known to have, or 0
     */
    void loadContents(int categoryId, int from, int to, int total, CategoryRequest.ContentRequestAction action);

    /**
     * Stops every running load; no callback follows.
     */
    void onDestroy();
}
