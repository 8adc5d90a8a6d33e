/*
 * Builds the VOD portal's category list from repository calls, hands it to a listener and keeps a
 * timer that rebuilds it. refreshVodPortalData runs on the given scope. It fetches root categories
 * on the IO dispatcher, then fills the content categories: ordinary ones in one batch request,
 * then My Content, the root-category row, rentals and watch history. It then switches to the main
 * dispatcher to report results and clear isRefreshing. The refresh delay it works out feeds
 * updatePeriodicRefresh, which posts a RefreshRunnable on a main-looper Handler kept in the
 * companion object, so every instance shares one handler. loadMore and refreshLastWatched fetch
 * smaller pieces, and stopPeriodicRefresh sets a flag that blocks rescheduling until
 * startPeriodicRefresh clears it.
 */
package vod.portal

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import types.CategoryType
import types.ContentType
import types.Feature
import items.ContentItem
import app.mycontent.MyContentManager
import app.requests.ContentRequests
import app.settings.AccountUtils
import app.settings.AppConfig
import app.settings.UserSession
import app.util.Logger
import asynctask.Result2
import java.util.Calendar
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.model.vod.VodCategory
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.ContentCategoryResponse
import tv.perception.android.net.PlayPositionsResponse
import tv.perception.android.net.VodResponse

/**
 * vodRepository supplies all data, coroutineScope hosts every launch, and listener receives
 * results inside main-dispatcher blocks.
 */
class VodPortalViewModel(private val vodRepository: ContentRequests, private val coroutineScope: CoroutineScope, private var listener: VodPortalListener) : ViewModel() {
    /**
     * Set once the refresh coroutine starts. It is cleared on the main dispatcher when a refresh
     * reports categories, an empty portal or an error.
     */
    private var isRefreshing = false
    /**
     * Milliseconds passed to onCategoriesLoaded and to updatePeriodicRefresh. It is reset to
     * 300000 when a refresh starts and may be lowered to the time left on the soonest-expiring
     * rental.
     */
    private var refreshDelay: Long = 0L
    /**
     * Set by stopPeriodicRefresh and cleared by startPeriodicRefresh. While it is set, a finishing
     * refresh skips updatePeriodicRefresh.
     */
    private var periodicRefreshStopped = false


    /**
     * Chains several blocking repository calls on the IO dispatcher, each step reading the
     * portalCategories list built by the step before. Only the finished list is handed to the
     * listener, in one onCategoriesLoaded call.
     */
    fun refreshVodPortalData() {
        Logger.debug("[VOD][ViewModel] refreshVodPortalData isAlreadyRefreshingVodData=$isRefreshing")

        // While a refresh is in flight, later calls return here, so a timer tick that arrives
        // during a slow load does not start a second request chain.
        if (isRefreshing) {
            return
        }

        // 300000 ms is the fallback; the rental step further down may shorten it during this same
        // run.
        refreshDelay = 300000L // Reset the delay before refreshing the portal

        coroutineScope.launch {
            // onLoading(true) is sent before the work moves to the IO dispatcher; every ending
            // branch below that reaches the listener pairs it with onLoading(false).
            listener.onLoading(true)

            isRefreshing = true

            withContext(Dispatchers.IO) {

                // Load all the root categories
                val rootCategoriesResult =
                    vodRepository.getVodCategory(null, false, 0, 0)

                // Only a Success whose payload casts to VodResponse goes on; a payload of another
                // type gives null and nothing further runs in this branch.
                if (rootCategoriesResult is Result2.Success) {
                    val portalCategories = ArrayList<ApiContentCategory>()

                    val rootCategories = rootCategoriesResult.value as? VodResponse

                    if (rootCategories != null) {

                        // The My Content entry is added only when the feature is on and
                        // MyContentManager.vodCount is above zero. It goes to index 0, so it comes
                        // first among the subcategories later attached to the root-category row.
                        if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT) &&
                            MyContentManager.vodCount > 0
                        ) {

                            // Insert the favorites root subcategory
                            val favoritesVodSubcategory = VodCategory()
                            favoritesVodSubcategory.setName(
                                App.getAppContext().getString(R.string.MyContent)
                            )
                            favoritesVodSubcategory.setId(
                                "fAvORITe_caTegoRY_7337_kr/jd=_k62h7j"
                            )

                            // The response may carry null subcategories; an empty list is created
                            // so the insert at index 0 has a list to go into.
                            if (rootCategories.getSubcategories() == null) {
                                rootCategories.setSubcategories(ArrayList())
                            }

                            rootCategories.subcategories.add(0, favoritesVodSubcategory)
                        }

                        // With no content categories, the else branch reports null categories and
                        // a null delay but still restarts the timer.
                        if (rootCategories.contentCategories?.isNotEmpty() ==
                            true
                        ) {

                            // Root-list, last-watched and rented categories stay out of the batch
                            // request, but every category still goes into portalCategories in
                            // response order. Example: [ROOT, A(5), LAST_WATCHED, B(9)] gives ids
                            // [5, 9] and a four-entry portal list.
                            val loadCategoryIds = ArrayList<Int>()

                            for (category in rootCategories.contentCategories) {

                                if ((category.type != CategoryType.VOD_ROOT_CATEGORIES) &&
                                    (category.type !=
                                            CategoryType.LAST_WATCHED) &&
                                    (category.type !=
                                            CategoryType.RENTED_CONTENT)
                                ) {
                                    loadCategoryIds.add(category.categoryId)
                                }
                                portalCategories.add(category)
                            }


                            // Load all the category contents needed to the portal
                            val loadCategoriesResult =
                                vodRepository.getCategories(
                                    loadCategoryIds,
                                    0,
                                    25,
                                    true,
                                )

                            // Batch results are matched back by categoryId rather than by
                            // position, so their order in the response does not matter.
                            if (loadCategoriesResult is Result2.Success) {
                                val loadedContentCategories =
                                    (loadCategoriesResult.value as ContentCategoryResponse).contentCategories

                                if (loadedContentCategories != null) {
                                    for (categoryResponse in loadedContentCategories) {

                                        // Only the first portal entry with a matching id gets the
                                        // loaded items and total count.
                                        val categoryIndex =
                                            portalCategories.indexOfFirst { e -> e.categoryId == categoryResponse.getCategoryId() }

                                        val category =
                                            portalCategories.get(categoryIndex)

                                        category.setResponseData(categoryResponse.vod as List<ContentItem>)

                                        portalCategories.get(categoryIndex)
                                            .setTotalContents(
                                                categoryResponse.totalContents
                                            )
                                    }
                                }

                                // Handle My Content category
                                val myContentCategoryIndex =
                                    portalCategories.indexOfFirst { e -> e.categoryId == MyContentManager.currentId }

                                // The My Content category is found by MyContentManager.currentId
                                // and fetched again with getCategory2. The first category in that
                                // response then replaces the portal entry and also supplies
                                // MyContentManager's contents.
                                if (myContentCategoryIndex >= 0) {
                                    val contentsCategory: List<ApiContentCategory> =
                                        portalCategories.filter { e -> e.categoryId == MyContentManager.currentId }

                                    if (contentsCategory.isNotEmpty()) {
                                        val myContentResult = vodRepository.getCategory2(
                                            MyContentManager.currentId,
                                            0,
                                            0,
                                            false
                                        )

                                        if (myContentResult is Result2.Success) {
                                            val myContentResponse = myContentResult.value as ContentCategoryResponse

                                            MyContentManager.setContents(
                                                myContentResponse.contentCategories[0].contents
                                            )
                                            // Writing to the same index keeps My Content at the
                                            // position the server gave it in the portal order.
                                            portalCategories[myContentCategoryIndex] =
                                                myContentResponse.contentCategories[0]

                                            val myContentItems: List<ContentItem>? =
                                                myContentResponse.contentCategories[0].vod as? List<ContentItem>

                                            portalCategories[myContentCategoryIndex].setResponseData(
                                                myContentItems
                                            )
                                        } else if (myContentResult is Result2.Error) {
                                        }
                                    }
                                }

                                // Setup the category with a list of other categories
                                var vodContentProviderCategory =
                                    portalCategories.indexOfFirst { e -> e.type == CategoryType.VOD_ROOT_CATEGORIES }

                                // When the server sent no VOD_ROOT_CATEGORIES entry, a local one
                                // titled from R.string.Categories is inserted at index 0 to carry
                                // the root subcategories, including the My Content entry. Example:
                                // [A, B] becomes [Categories, A, B], and index 0 is then used.
                                if (vodContentProviderCategory == -1) {
                                    vodContentProviderCategory = 0

                                    val category = ApiContentCategory()
                                    category.name =
                                        App.getAppContext().getString(R.string.Categories)
                                    category.type = CategoryType.VOD_ROOT_CATEGORIES

                                    portalCategories.add(0, category)
                                }

                                if (vodContentProviderCategory >= 0) {
                                    portalCategories.get(
                                        vodContentProviderCategory
                                    ).setVodCategories(
                                        rootCategories.subcategories,
                                    )
                                }

                                // Attach the list of bought videos to this category too
                                var rentIndex =
                                    portalCategories.indexOfFirst { e -> e.type == CategoryType.VOD_ROOT_CATEGORIES }

                                // Runs only for logged-in users. getPurchasedVod is called before
                                // UserSession's rented contents are read below.
                                if (rentIndex >= 0 && AccountUtils.isLoggedIn()) {
                                    vodRepository.getPurchasedVod()

                                    // Obtain the delay that needs to pass for the bought videos to expire
                                    val rentedContents = UserSession.getRentedContents()
                                    if (rentedContents != null) {
                                        // Long.MAX_VALUE marks that no active rental has been seen
                                        // yet. Example: rentals ending 90000 ms and 40000 ms from
                                        // now, plus one already past, leave 40000 as refreshDelay.
                                        var earliestExpiry = Long.MAX_VALUE
                                        for (task in rentedContents) {
                                            // Delay is the time left until a rental expires. For
                                            // example, availableUntil 90000 ms ahead gives 90000.
                                            // Expired rentals are skipped. The smallest time left
                                            // among the rented items is kept.
                                            val timeLeft =
                                                task.availableUntil - System.currentTimeMillis()

                                            if (timeLeft > 0) {
                                                earliestExpiry = min(earliestExpiry, timeLeft)
                                            }
                                        }

                                        // Keep the default delay when no rental is still active
                                        if (earliestExpiry != Long.MAX_VALUE) {
                                            refreshDelay = earliestExpiry
                                        }
                                    }

                                    // The rental list is read again and cast; if it is null or the
                                    // cast fails, the row gets null data and a total of 0.
                                    val rentedVods: List<ContentItem>? =
                                        UserSession.getRentedContents() as? List<ContentItem>

                                    portalCategories.get(rentIndex).setResponseData(rentedVods)

                                    portalCategories.get(rentIndex)
                                        .setTotalContents(
                                            if (rentedVods == null) 0 else rentedVods.size
                                        )
                                }

                                // Populate the last watched category with data
                                val lastWatchedIndex =
                                    portalCategories.indexOfFirst { e ->
                                        e.type == CategoryType.LAST_WATCHED
                                    }

                                // History loads on this IO thread before results are delivered. A
                                // null result (feature off, logged out, guest or a failed request)
                                // gives a total of 0.
                                if (lastWatchedIndex >= 0) {
                                    // Load the user's vod watch history
                                    val vodWatchHistory =
                                        loadPlayPositionVodContents()

                                    // Setup the last watched vods category
                                    portalCategories[lastWatchedIndex].setResponseData(
                                        vodWatchHistory as List<ContentItem>?
                                    )

                                    portalCategories[lastWatchedIndex].setTotalContents(
                                        if (vodWatchHistory == null) 0 else vodWatchHistory.size
                                    )
                                }

                                // Categories, refreshDelay and isRefresh=true are delivered first,
                                // then the timer is reposted with refreshDelay unless stopped.
                                // isRefreshing is cleared last, inside the same main block.
                                withContext(Dispatchers.Main) {
                                    listener.onCategoriesLoaded(
                                        portalCategories,
                                        refreshDelay,
                                        true
                                    )
                                    listener.onLoading(false)

                                    // Update (and restart) the periodic refresh
                                    if (!periodicRefreshStopped) updatePeriodicRefresh()

                                    isRefreshing = false
                                }
                            } else if (loadCategoriesResult is Result2.Error) {
                                // The error payload is cast to ContentCategoryResponse and wrapped
                                // in a new Result2.Error. This branch does not call
                                // updatePeriodicRefresh, so any next tick is the 300000 ms post
                                // RefreshRunnable made itself.
                                val errorResponse =
                                    loadCategoriesResult.value as ContentCategoryResponse

                                withContext(
                                    Dispatchers.Main
                                ) {
                                    listener.onError(Result2.Error(errorResponse))
                                    listener.onLoading(false)

                                    isRefreshing = false
                                }
                            }
                        } else {
                            withContext(
                                Dispatchers.Main
                            ) {
                                // An empty portal is reported as null categories with a null
                                // delay.
                                listener.onCategoriesLoaded(null, null, true)
                                listener.onLoading(false)

                                // Update (and restart) the periodic refresh
                                if (!periodicRefreshStopped) updatePeriodicRefresh()

                                isRefreshing = false
                            }
                        }
                    }
                } else if (rootCategoriesResult is Result2.Error) {
                    withContext(Dispatchers.Main) {
                        listener.onError(rootCategoriesResult)
                        listener.onLoading(false)

                        isRefreshing = false
                    }
                }
            }
        }
    }


    /**
     * Fetches more of one category, passing offset and offset+25 to getCategory2; for example,
     * offset 25 passes 25 and 50. The result is delivered with isRefresh false and a null delay.
     * Errors are only logged, and onLoading is never called here.
     */
    fun loadMore(categoryId: Int, offset: Int) {
        Logger.debug("[VOD][ViewModel] loadMore")

        coroutineScope.launch {
            withContext(Dispatchers.IO) {

                val contentCategoryResult =
                    vodRepository.getCategory2(categoryId, offset, offset.plus(25), true)

                if (contentCategoryResult is Result2.Success) {
                    val categoryResponse =
                        contentCategoryResult.value as ContentCategoryResponse

                    val contentCategories = categoryResponse.contentCategories
                    if (contentCategories != null) {
                        for (category in contentCategories) {
                            // Copies each category's vod list into its response data, the same
                            // step the full refresh applies to batch results.
                            category.setResponseData(category.vod as List<ContentItem>)
                        }
                    }

                    withContext(
                        Dispatchers.Main
                    ) {
                        listener.onCategoriesLoaded(
                            categoryResponse.contentCategories,
                            null,
                            false
                        )
                    }
                } else if (contentCategoryResult is Result2.Error) {
                    Logger.debug("[VOD][ViewModel] loadMore error")
                }
            }
        }
    }


    /**
     * Returns null unless the feature is on, the user is logged in and not a guest, positions
     * arrive non-empty, and the content request succeeds. Once contents succeed, it returns a list
     * that is empty if the response carries no contents.
     */
    private fun loadPlayPositionVodContents(): ArrayList<VodContent>? {
        var vodContents: ArrayList<VodContent>? = null

        if (AppConfig.isFeatureEnabled(Feature.PLAYBACK_POSITIONS) && AccountUtils.isLoggedIn() && !UserSession.isGuest()) {
            val cal = Calendar.getInstance()
            // The instant 720 hours before now, in milliseconds, is what getPlaybackPositions
            // receives.
            cal.add(Calendar.HOUR_OF_DAY, -720)

            val result = vodRepository.getPlaybackPositions(cal.timeInMillis)

            if (result is Result2.Success) {
                val positionsResponse = result.value as PlayPositionsResponse
                val playPositions = positionsResponse.getPositions()

                if (!playPositions.isNullOrEmpty()) {

                    // Reverses the positions list in place, so the output loop below emits
                    // contents in the opposite order from the one the server returned.
                    playPositions.reverse()

                    val positionVodIds = ArrayList<Int>()

                    for (resp in playPositions) {
                        if (resp.getType() == ContentType.VOD) {
                            positionVodIds.add(resp.getContentId())
                        }
                    }

                    // The HashSet drops duplicate ids, so a content watched at several positions
                    // is requested only once.
                    val vodResult = vodRepository.getVodContents(HashSet(positionVodIds))

                    if (vodResult is Result2.Success) {
                        val lastWatchContentItem =
                            vodResult.value as VodResponse

                        vodContents = ArrayList<VodContent>()

                        val contents = lastWatchContentItem.getContents()
                        if (contents != null) {

                            // Output order follows the reversed play positions order. An item
                            // is added once per matching position entry.
                            for (resp in playPositions) {

                                // Every position is compared with every returned content. Example:
                                // reversed positions [7, 3, 7] with contents {3, 7} yield [7, 3,
                                // 7].
                                for (vodContent in contents) {
                                    if (resp.getType() == ContentType.VOD && resp.getContentId() == vodContent.getId()
                                    ) {

                                        vodContents.add(vodContent)
                                    }
                                }
                            }
                        }
                    } else if (vodResult is Result2.Error) {
                    }
                }
            } else if (result is Result2.Error) {
            }
        }

        return vodContents
    }


    /**
     * Loads only the watch history on the IO dispatcher and returns it through the separate
     * callback. It leaves isRefreshing and the portal list untouched and wraps the load in
     * onLoading calls.
     */
    fun refreshLastWatched(lastWatchedListener: LastWatchedListener) {
        coroutineScope.launch {
            listener.onLoading(true)

            withContext(Dispatchers.IO) {

                val vodContents = loadPlayPositionVodContents()

                withContext(
                    Dispatchers.Main
                ) {
                    listener.onLoading(false)

                    lastWatchedListener.onLastWatchedLoaded(vodContents)
                }
            }
        }
    }


    /**
     * Clears the stop flag, creates the shared handler if needed and schedules the first tick at a
     * fixed 300000 ms, ignoring refreshDelay.
     */
    fun startPeriodicRefresh() {
        Logger.debug("[VOD][ViewModel] startPeriodicRefresh")

        periodicRefreshStopped = false

        if (handler == null)
            handler = Handler(Looper.getMainLooper())

        // removeCallbacksAndMessages(null) drops every pending post on the handler, so repeated
        // calls leave a single scheduled tick.
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(RefreshRunnable(), 300000L)
    }


    /**
     * An inner class, so it can reach refreshVodPortalData and the shared handler. run starts the
     * asynchronous refresh, then reposts itself for 300000 ms. When the refresh finishes,
     * updatePeriodicRefresh replaces that post with one using refreshDelay. Example: with a rental
     * expiring in 40000 ms, the 300000 post is swapped for a 40000 post.
     */
    private inner class RefreshRunnable : Runnable {
        override fun run() {
            Logger.debug("[VOD][ViewModel] RefreshRunnable.run")
            refreshVodPortalData()
            // After stopPeriodicRefresh has nulled the handler, these ?. calls do nothing, so the
            // tick is not reposted.
            handler?.removeCallbacksAndMessages(null)
            handler?.postDelayed(this, 300000L)
        }
    }


    /**
     * After this, updatePeriodicRefresh or startPeriodicRefresh creates a new handler. A refresh
     * still running when this is called does not reschedule the timer when it completes.
     */
    fun stopPeriodicRefresh() {
        Logger.debug("[VOD][ViewModel] stopPeriodicRefresh")
        periodicRefreshStopped = true
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }


    /**
     * Schedules the next tick after the refreshDelay from the latest refresh. It creates a handler
     * if none exists, so a direct call restarts the timer even after stopPeriodicRefresh; only the
     * refresh path checks periodicRefreshStopped first.
     */
    fun updatePeriodicRefresh() {
        Logger.debug("[VOD][ViewModel] updatePeriodicRefresh")

        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(RefreshRunnable(), refreshDelay)
    }

    /** Callback notifies whenever the portal has finished loading categories.
     * - Parameter categories: the loaded categories.
     * - Parameter isRefresh: true for a full portal refresh, false for additionally loaded contents.   */

    interface VodPortalListener {
        /**
         * refreshDelay is null for loadMore results and for an empty portal.
         */
        fun onCategoriesLoaded(
            categories: List<ApiContentCategory>?,
            refreshDelay: Long?,
            isRefresh: Boolean
        )

        /**
         * Called with true at the start of a full refresh and of refreshLastWatched, and with
         * false when they report; loadMore never calls it.
         */
        fun onLoading(loading: Boolean)
        /**
         * Receives either the root-category error unchanged or a new error that wraps the batch
         * response.
         */
        fun onError(result: Result2.Error<out ApiResponse>)
    }


    interface LastWatchedListener {
        /**
         * vodContents is null when history is unavailable; otherwise its order follows
         * loadPlayPositionVodContents.
         */
        fun onLastWatchedLoaded(vodContents: ArrayList<VodContent>?)
    }

    companion object {
        /**
         * Kept in the companion, so one Handler and its pending ticks are shared by all
         * VodPortalViewModel instances. The private setter means only this class's members replace
         * it.
         */
        var handler: Handler? = null
            private set
    }
}
