package search;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

/**
 * Remembers from where the open programme guide was reached, so that moving on to another
 * programme from there can be counted for search analytics.
 */
public class SearchTracker {

    /**
     * Where a guide was opened from.
     */
    public static class Source {
        public enum Kind {
            /** A content item, e.g. a programme card. */
            CONTENT
        }
    }

    private static Source.Kind source;

    private SearchTracker() {
    }

    public static void setSource(Source.Kind kind) {
        source = kind;
    }

    /**
     * Forgets the source, e.g. when the guide closes.
     */
    public static void reset() {
        source = null;
    }

    /**
     * Counts a switch to another programme of a guide that has a source.
     */
    public static void trackSwitch() {
        if (source != null) {
            App.trackEvent(R.string.GaSearch, 0, source.name());
        }
    }
}
