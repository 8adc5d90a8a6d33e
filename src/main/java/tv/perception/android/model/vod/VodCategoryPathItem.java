/*
 * Holds one step's category id, name and category type, filled by Jackson or built directly with
 * the three-argument constructor. VodCategory(VodCategoryPathItem) turns a step into a category
 * that carries only these three values, ready to be loaded by its id.
 */
package tv.perception.android.model.vod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One step of the path from the store root down to a category.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodCategoryPathItem implements Serializable {

    @JsonProperty("categoryId")
    private String categoryId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("categoryType")
    private VodCategory.Type categoryType;

    /**
     * The empty constructor lets Jackson create the object before it sets the fields.
     */
    public VodCategoryPathItem() {
    }

    public VodCategoryPathItem(String categoryId, String name, VodCategory.Type categoryType) {
        this.categoryId = categoryId;
        this.name = name;
        this.categoryType = categoryType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public VodCategory.Type getCategoryType() {
        return categoryType;
    }

}
