/*
 * Runs the my-content repository calls (add EPG, add VOD, remove, update and category loading) on
 * the IO dispatcher and reports each result to one ResultCallback on the Main dispatcher. Each
 * action sends onLoading(true), calls the repository, then forwards the Success or Error and sends
 * onLoading(false). Category loading has two stages and runs only when the MY_CONTENT feature is
 * enabled. The first request returns categories, whose first id goes to
 * MyContentManager.currentId. The second request fetches that category's contents, which go to
 * MyContentManager.setContents before the listener hears of them.
 */
package app.mycontent

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import types.Feature
import app.settings.AppConfig
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.model.ApiContent
import tv.perception.android.model.ApiContentCategory
import tv.perception.android.model.Epg
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.CategoriesResponse
import tv.perception.android.net.ContentCategoryResponse

/**
 * Every public operation reports to the listener given here, so all callers of one instance share
 * a single stream of loading, success and error events.
 */
class MyContentViewModel(
    private val listener: ResultCallback<ApiResponse>,
    myContentRepository: MyContentApi
) :
    ViewModel() {

    private val repository = myContentRepository


    /**
     * With a LifecycleCoroutineScope, launchWhenCreated holds the work until the lifecycle is at
     * least CREATED. Any other scope starts it at once. The listener parameter shadows the class
     * field, so results go only to the wrapper passed in.
     */
    private fun fetchCategories(
        coroutineScope: CoroutineScope,
        listener: ResultCallback<ApiResponse>
    ) {
        if (coroutineScope is LifecycleCoroutineScope) {
            coroutineScope.launchWhenCreated { runGetCategories(listener) }
        } else {
            coroutineScope.launch { runGetCategories(listener) }
        }
    }


    /**
     * Follows the same scope rule as fetchCategories. The ids list is passed through unchanged,
     * and an empty list still starts a request.
     */
    private fun loadCategoriesForIds(
        coroutineScope: CoroutineScope,
        ids: List<Int>,
        listener: ResultCallback<ApiResponse>
    ) {
        if (coroutineScope is LifecycleCoroutineScope) {
            coroutineScope.launchWhenCreated { runGetCategoriesForIds(ids, listener) }
        } else {
            coroutineScope.launch { runGetCategoriesForIds(ids, listener) }
        }
    }


    /**
     * onLoading(true) is sent on the caller's dispatcher before the switch to IO. The repository
     * result then comes back on Main, so listener code that touches views runs on the main thread.
     * On both branches the result callback comes before onLoading(false).
     */
    private suspend fun runGetCategories(listener: ResultCallback<ApiResponse>) {
        listener.onLoading(true)
        withContext(Dispatchers.IO) {
            val response = repository.getCategories()
            withContext(Dispatchers.Main) {
                when (response) {
                    is Result2.Success -> {
                        listener.onSuccess(response)
                        listener.onLoading(false)
                    }
                    is Result2.Error -> {
                        listener.onError(response)
                        listener.onLoading(false)
                    }
                }
            }
        }
    }


    /**
     * Works like runGetCategories, but asks the repository only for the categories whose ids are
     * given.
     */
    private suspend fun runGetCategoriesForIds(
        ids: List<Int>,
        listener: ResultCallback<ApiResponse>
    ) {
        listener.onLoading(true)
        withContext(Dispatchers.IO) {
            val response = repository.getCategoriesForIds(ids)
            withContext(Dispatchers.Main) {
                when (response) {
                    is Result2.Success -> {
                        listener.onSuccess(response)
                        listener.onLoading(false)
                    }
                    is Result2.Error -> {
                        listener.onError(response)
                        listener.onLoading(false)
                    }
                }
            }
        }
    }


    /**
     * Launched in viewModelScope, so the work is cancelled when the ViewModel is cleared.
     */
    fun addEpgToMyContent(epg: Epg){
        viewModelScope.launch {

            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val response = repository.addEpg(epg)
                withContext(Dispatchers.Main) {
                    when (response) {
                        is Result2.Success -> {
                            listener.onSuccess(response)
                            listener.onLoading(false)
                        }
                        is Result2.Error -> {
                            listener.onError(response)
                            listener.onLoading(false)
                        }
                    }
                }
            }

        }
    }


    /**
     * Follows the same IO-then-Main pattern as addEpgToMyContent, with a VOD item instead of an
     * EPG entry.
     */
    fun addVodToMyContent(vodContent: VodContent){
        viewModelScope.launch {

            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val response = repository.addVod(vodContent)
                withContext(Dispatchers.Main) {
                    when (response) {
                        is Result2.Success -> {
                            listener.onSuccess(response)
                            listener.onLoading(false)
                        }
                        is Result2.Error -> {
                            listener.onError(response)
                            listener.onLoading(false)
                        }
                    }
                }
            }

        }
    }


    /**
     * Binds category loading to the ViewModel's own lifetime. loadCategoriesWithScope lets a
     * caller pass a lifecycle scope instead.
     */
    fun loadCategories() {
        loadCategoriesWithScope(viewModelScope)
    }

    fun loadCategoriesWithScope(coroutineScope: CoroutineScope){
        // When the feature is disabled, nothing runs and the listener receives no callback at all.
        if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT)) fetchCategories(
            coroutineScope, object :
                ResultCallback<ApiResponse> {
                // Forwards only true, so the false sent by runGetCategories is dropped;
                // completion is reported by the explicit onLoading(false) calls instead.
                override fun onLoading(loading: Boolean) {
                    if (loading) listener.onLoading(true)
                }

                // Only the first category is used. For example, categories with ids [12, 30] give
                // ids [12] and currentId = 12. A null or empty list leaves currentId as it was and
                // sends an empty id list to the second request. If the result is not a
                // CategoriesResponse, this success is never forwarded; only onLoading(false) is
                // sent.
                override fun onSuccess(result: Result2.Success<ApiResponse>) {
                    val response = result.value
                    if (response is CategoriesResponse) {
                        val categoryIds: MutableList<Int> = ArrayList()
                        if (!response.myContentCategories.isNullOrEmpty()) {
                            categoryIds.add(response.myContentCategories[0].categoryId)
                            MyContentManager.currentId = response.myContentCategories[0].categoryId
                        }
                        loadCategoriesForIds(
                            coroutineScope, categoryIds, object :
                                ResultCallback<ApiResponse> {
                                // Ignores both values, so the outer onLoading(true) remains the
                                // only start signal for the whole two-stage load.
                                override fun onLoading(loading: Boolean) {
                                }

                                // Keeps the contents of the first content category only. No
                                // categories, or null contents, means setContents receives an
                                // empty list. The listener then gets this second-stage result as
                                // the success of the whole load.
                                override fun onSuccess(result: Result2.Success<ApiResponse>) {
                                    val response = result.value
                                    if (response is ContentCategoryResponse) {
                                        val contents: MutableList<ApiContent> = ArrayList()
                                        if (!response.contentCategories.isNullOrEmpty()) {
                                            val contentCategory: ApiContentCategory =
                                                response.contentCategories[0]
                                            if (contentCategory.contents != null) contents.addAll(
                                                contentCategory.contents
                                            )
                                        }
                                        MyContentManager.setContents(contents)
                                    }
                                    listener.onSuccess(result)
                                    listener.onLoading(false)
                                }

                                // Sends loading false before the error, the reverse of the order
                                // used on the success paths.
                                override fun onError(result: Result2.Error<ApiResponse>) {
                                    listener.onLoading(false)
                                    listener.onError(result)
                                }
                            })
                    }
                    // loadCategoriesForIds only launches and returns, so this false reaches the
                    // listener before the contents request finishes. The inner callback sends
                    // another false later.
                    listener.onLoading(false)
                }

                override fun onError(result: Result2.Error<ApiResponse>) {
                    listener.onLoading(false)
                    listener.onError(result)
                }
            })
    }

    /**
     * Passes the id straight to repository.removeProfileContent and reports the result like the
     * other actions.
     */
    fun removeFromMyContent(id: Int) {
        viewModelScope.launch {

            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val response = repository.removeProfileContent(id)
                withContext(Dispatchers.Main) {
                    when (response) {
                        is Result2.Success -> {
                            listener.onSuccess(response)
                            listener.onLoading(false)
                        }
                        is Result2.Error -> {
                            listener.onError(response)
                            listener.onLoading(false)
                        }
                    }
                }
            }

        }
    }


    /**
     * isToAdd is handed to the repository unchanged, so one method serves both adding and removing
     * by id.
     */
    fun updateMyContent(id: Int, isToAdd: Boolean) {
        viewModelScope.launch {

            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val response = repository.updateProfileContent(id, isToAdd)
                withContext(Dispatchers.Main) {
                    when (response) {
                        is Result2.Success -> {
                            listener.onSuccess(response)
                            listener.onLoading(false)
                        }
                        is Result2.Error -> {
                            listener.onError(response)
                            listener.onLoading(false)
                        }
                    }
                }
            }

        }
    }
}
