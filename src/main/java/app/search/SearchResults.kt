package app.search

import items.ContentItem
import java.io.Serializable

/**
 * The results of a search come as one [SearchResult] per section.
 */
class SearchResults {

    /**
     * One section of results. The connection id is its kind of items: 1 TV channels, 4 TV shows,
     * 8 recordings, 16 videos, 32 programmes on air, 64 future and 128 past programmes, 256 radio
     * channels.
     */
    class SearchResult(val connectionId: Int, val items: ArrayList<ContentItem>) : Serializable
}
