package app.search

import android.preference.PreferenceManager
import items.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings.AppConfig
import tv.perception.android.App
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiException
import tv.perception.android.net.SearchResponse
import types.Feature

/**
 * Runs the searches of a [SearchContractView] through ApiClient: term suggestions while typing,
 * the results of a search section by section, and the stored list of recent terms with the
 * server's trending terms.
 */
class SearchPresenter(private var view: SearchContractView?) {

    private val scope = MainScope()
    private var suggestJob: Job? = null
    private var searchJob: Job? = null
    private var trendingJob: Job? = null
    private var trendingTerms: List<String>? = null

    /**
     * Asks for suggestions for the typed text; empty text brings back the recent terms.
     */
    fun suggest(text: String) {
        suggestJob?.cancel()
        if (text.isBlank()) {
            searchJob?.cancel()
            view?.hideSuggestions()
            view?.clearResults()
            showRecentSearches()
            return
        }
        suggestJob = scope.launch {
            val response = withContext(Dispatchers.IO) { ApiClient.getSearchSuggestions(text) }
            // Suggestions are a help only; a failed answer leaves them hidden.
            if (response.errorType == 0) {
                view?.showSuggestions(response.terms)
            } else {
                view?.hideSuggestions()
            }
        }
    }

    /**
     * The user confirmed the typed text.
     */
    fun submit(text: String) {
        suggestJob?.cancel()
        view?.hideSuggestions()
        search(text)
    }

    /**
     * Searches every section the enabled features allow, in order, adding each non-empty one to
     * the view as it arrives.
     */
    fun search(term: String) {
        searchJob?.cancel()
        if (term.isBlank()) {
            return
        }
        SearchSession.start()
        // A trending answer still on its way would show the recent panel again over the results.
        trendingJob?.cancel()
        view?.clearResults()
        view?.showRecentSearches(false, null, null)
        searchJob = scope.launch {
            try {
                view?.onLoading(true)
                view?.setProgressVisible(true)
                for (connectionId in sections()) {
                    val response = withContext(Dispatchers.IO) { ApiClient.search(term, connectionId) }
                    if (response.errorType != 0) {
                        view?.onApiError(ApiException(response))
                        break
                    }
                    val items = itemsOf(response)
                    if (items.isNotEmpty()) {
                        view?.addRecentItem(SearchResults.SearchResult(connectionId, items))
                    }
                }
            } finally {
                if (searchJob == coroutineContext[Job]) {
                    view?.setProgressVisible(false)
                    view?.onLoading(false)
                }
            }
        }
    }

    /**
     * Stores a searched term first in the recent terms; show refreshes the recent panel.
     */
    fun saveTerm(term: String, show: Boolean) {
        if (term.isBlank()) {
            return
        }
        val terms = getRecentTerms().toMutableList()
        terms.remove(term)
        terms.add(0, term)
        storeTerms(terms.take(MAX_RECENT_TERMS))
        if (show) {
            showRecentSearches()
        }
    }

    fun removeRecentTerm(term: String) {
        removeStoredTerm(term)
    }

    /**
     * Brings the screen back: the kept results are shown again, else the term is searched, else
     * the recent terms are shown.
     */
    fun restoreState(term: String, results: ArrayList<SearchResults.SearchResult>) {
        val kept = ArrayList(results)
        view?.clearResults()
        when {
            kept.isNotEmpty() -> kept.forEach { view?.addRecentItem(it) }
            term.isNotBlank() -> search(term)
            else -> showRecentSearches()
        }
    }

    fun onDestroy() {
        scope.cancel()
        view = null
    }

    /**
     * Shows the stored recent terms at once, and the trending ones once the server sent them.
     */
    private fun showRecentSearches() {
        view?.showRecentSearches(true, getRecentTerms(), trendingTerms)
        if (trendingTerms == null) {
            trendingJob?.cancel()
            trendingJob = scope.launch {
                val response = withContext(Dispatchers.IO) { ApiClient.getTrendingSearches() }
                if (response.errorType == 0) {
                    trendingTerms = response.terms ?: emptyList()
                    view?.showRecentSearches(true, getRecentTerms(), trendingTerms)
                }
            }
        }
    }

    private fun sections(): List<Int> {
        val sections = ArrayList<Int>()
        if (AppConfig.isEnabled(Feature.TV)) {
            sections.addAll(listOf(TYPE_TITLE, TYPE_CURRENT, TYPE_FORWARD, TYPE_SECTION, TYPE_BACKWARD))
        }
        if (AppConfig.isEnabled(Feature.PVR)) {
            sections.add(TYPE_MENU)
        }
        if (AppConfig.isEnabled(Feature.VOD)) {
            sections.add(TYPE_VIDEO)
        }
        if (AppConfig.isEnabled(Feature.RADIO)) {
            sections.add(TYPE_RADIO)
        }
        return sections
    }

    private fun itemsOf(response: SearchResponse): ArrayList<ContentItem> {
        val items = ArrayList<ContentItem>()
        response.channels?.let { items.addAll(it) }
        response.epgs?.let { items.addAll(it) }
        response.recordings?.let { items.addAll(it) }
        response.contents?.let { items.addAll(it) }
        return items
    }

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_SECTION = 1 shl 2
        private const val TYPE_MENU = 1 shl 3
        private const val TYPE_VIDEO = 1 shl 4
        private const val TYPE_CURRENT = 1 shl 5
        private const val TYPE_FORWARD = 1 shl 6
        private const val TYPE_BACKWARD = 1 shl 7
        private const val TYPE_RADIO = 1 shl 8

        private const val MAX_RECENT_TERMS = 10
        private const val KEY_RECENT_TERMS = "search_recent_terms"

        private fun preferences() = PreferenceManager.getDefaultSharedPreferences(App.getAppContext())

        /**
         * The stored recent terms, the latest first.
         */
        @JvmStatic
        fun getRecentTerms(): List<String> =
            preferences().getString(KEY_RECENT_TERMS, null)
                ?.split('\n')
                ?.filter { it.isNotEmpty() }
                ?: emptyList()

        @JvmStatic
        fun removeStoredTerm(term: String) {
            storeTerms(getRecentTerms().filter { it != term })
        }

        @JvmStatic
        fun clearRecentTerms() {
            preferences().edit().remove(KEY_RECENT_TERMS).apply()
        }

        private fun storeTerms(terms: List<String>) {
            preferences().edit().putString(KEY_RECENT_TERMS, terms.joinToString("\n")).apply()
        }
    }
}
