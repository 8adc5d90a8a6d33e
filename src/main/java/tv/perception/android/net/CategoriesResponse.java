package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.ApiContentCategory;

/**
 * The content categories of the profile, without their contents; My Content has its own list.
 */
public class CategoriesResponse extends ApiResponse {

    @JsonProperty("contentCategories")
    private ArrayList<ApiContentCategory> contentCategories;
    @JsonProperty("myContentCategories")
    private ArrayList<ApiContentCategory> myContentCategories;

    public ArrayList<ApiContentCategory> getContentCategories() {
        return contentCategories;
    }

    public ArrayList<ApiContentCategory> getMyContentCategories() {
        return myContentCategories;
    }
}
