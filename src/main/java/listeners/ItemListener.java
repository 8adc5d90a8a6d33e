package listeners;

import java.util.List;

import tv.perception.android.model.vod.VodCategoryPathItem;
import types.ContentSource;

/**
 * Items of a details table (DetailsBuilder) that open something.
 */
public interface ItemListener {

    interface Callback {
        /**
         * A category of the content's category path was chosen: index is its place in path.
         */
        void onCategoryPathSelected(List<VodCategoryPathItem> path, int index);

        /**
         * @return the content the details are of
         */
        ContentSource getContentSource();
    }
}
