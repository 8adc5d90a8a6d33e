/*
 * Holds the content categories that Jackson reads from the response JSON. No afterProcess runs
 * here, so the list is only handed to callers through the getter.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.ApiContentCategory;

/**
 * The asked content categories with their contents.
 */
public class ContentCategoryResponse extends ApiResponse {

    @JsonProperty("contentCategories")
    private ArrayList<ApiContentCategory> contentCategories;

    /**
     * Returns the field as it is, so this is null when the JSON had no contentCategories key.
     */
    public ArrayList<ApiContentCategory> getContentCategories() {
        return contentCategories;
    }
}
