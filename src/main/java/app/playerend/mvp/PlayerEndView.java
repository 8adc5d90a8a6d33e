package app.playerend.mvp;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Content;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;

/**
 * The end screen shown when playback completes; the presenter hands it what it loaded.
 */
public interface PlayerEndView {

    /** A VOD portal category the title belongs to, offered as a way on. */
    class Category implements Serializable {
        private final String categoryId;
        private final String name;
        private final String imageUrl;
        private final VodCategory.Type categoryType;

        public Category(VodCategory category) {
            this.categoryId = category.getId();
            this.name = category.getName();
            this.imageUrl = category.getCoverImageUrl();
            this.categoryType = category.getType();
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public VodCategory.Type getCategoryType() {
            return categoryType;
        }
    }

    /** The recordings loaded for a recording's end screen (the next one is picked from them). */
    List<PvrRecording> getPvrRecommendedList();

    FragmentManager getHostFragmentManager();

    void updateWatchLaterState(VodContent vodContent);

    void onVodRecommendationsLoaded(List<ApiContentCategory> categories);

    void onVodCategoriesLoaded(Collection<Category> categories);

    /** The content to play next, or null. */
    void onNextContentLoaded(Content nextContent);

    void onPvrListLoaded(List<PvrRecording> recordingList);
}
