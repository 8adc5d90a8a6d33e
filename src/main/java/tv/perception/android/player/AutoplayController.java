package tv.perception.android.player;

import tv.perception.android.model.Bookmark;

/**
 * Highlights autoplay: PlayerController plays the bookmarks of a programme or recording one
 * after another and tells the screen through the Listener.
 */
public final class AutoplayController {

    public interface Listener {

        void onHighlightsAvailable();

        void onHighlightStarted(Bookmark bookmark);
    }

    private AutoplayController() {
    }
}
