package app.playerend.mvp;

import tv.perception.android.model.Content;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;

/**
 * Loads what the end screen offers and runs its actions.
 */
public interface PlayerEndPresenter {

    /** VOD: the titles of the related categories; recording: the owner's recordings. */
    void loadRecommendations(Content content);

    /** The VOD portal categories the title belongs to. */
    void loadCategories(VodContent content);

    /** The next episode of a title, or the next recording of the album. */
    void loadNextContent();

    void toggleWatchLater(VodContent content);

    void deleteRecording(PvrRecording recording);

    void setRating(int contentId, float rating);

    void onDestroy();
}
