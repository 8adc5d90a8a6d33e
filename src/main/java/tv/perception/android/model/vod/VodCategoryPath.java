package tv.perception.android.model.vod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The path from the store root down to a category, root first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodCategoryPath implements Serializable {

    @JsonProperty("categoryPath")
    private List<VodCategoryPathItem> categoryPath;

    public List<VodCategoryPathItem> getCategoryPath() {
        return categoryPath;
    }

}
