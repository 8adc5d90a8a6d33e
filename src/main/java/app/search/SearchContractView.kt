package app.search

import tv.perception.android.net.ApiException

/**
 * The search screen as its [SearchPresenter] drives it.
 */
interface SearchContractView {

    fun onApiError(apiException: ApiException?)

    fun showSuggestions(suggestions: List<String>?)

    fun hideSuggestions()

    fun onLoading(loading: Boolean)

    fun setProgressVisible(shouldShow: Boolean)

    /**
     * Adds one section of results of the current search.
     */
    fun addRecentItem(searchResult: SearchResults.SearchResult?)

    fun clearResults()

    /**
     * The stored recent terms changed outside the presenter; the recent tab shows them again.
     */
    fun refreshRecentTab()

    /**
     * Shows or hides the panel of recent and trending terms.
     */
    fun showRecentSearches(isShow: Boolean, recentTerms: List<String>?, trendingTerms: List<String>?)

    /**
     * Forgets the kept results, before the presenter adds them again.
     */
    fun clearPending()

    fun setSearchFocus(focus: Boolean, byUser: Boolean)

    fun clearSearch()
}
