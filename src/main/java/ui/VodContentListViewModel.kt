/*
 * Loads VOD categories from ContentRequests on the IO dispatcher and reports outcomes to a
 * ResultCallback on the main thread. loadVodCategory fetches one page of a single category and
 * tags the response with the requested id. refreshVodCategory fetches a category and, for
 * non-series categories that have subcategories, fetches each subcategory in turn. It stores each
 * subcategory's contents on the subcategory objects before delivering the parent response. Work
 * runs in the supplied lifecycle scope, so it is cancelled with that lifecycle rather than with
 * this ViewModel.
 */
package ui

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import app.requests.ContentRequests
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.model.vod.VodCategory
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.VodResponse

class VodContentListViewModel(
    private val vodRepository: ContentRequests,
    private val coroutineScope: LifecycleCoroutineScope,
    private val listener: ResultCallback<ApiResponse>
) : ViewModel() {

    fun loadVodCategory(categoryId: String, withContents: Boolean, page: Int) {
        val itemsPerPage = 25
        val start = page
        // page is used directly as the start offset and end is start plus 25, so page 50 requests
        // positions 50 to 75.
        val end = page + itemsPerPage
        coroutineScope.launch {
            // Only Success and Error results lead to a callback; any other result type ends the
            // coroutine silently.
            withContext(Dispatchers.IO) {
                //run on background thread
                val result = vodRepository.getVodCategory(
                    categoryId,
                    withContents,
                    start,
                    end
                )
                //and when we get results
                if (result is Result2.Success) {
                    //first set the category id on the response
                    (result.value as VodResponse).setVodCategoryId(categoryId)
                    //lastly deliver results on ui thread
                    withContext(Dispatchers.Main) {
                        listener.onSuccess(result)
                    }
                } else if (result is Result2.Error) {
                    withContext(Dispatchers.Main) {
                        listener.onError(result)
                    }
                }
            }
        }
    }

    fun refreshVodCategory(category: VodCategory) {
        // onLoading(true) is sent before launching, and both the Success and Error paths send
        // onLoading(false) before delivering the result.
        listener.onLoading(true)
        coroutineScope.launch {
            // The first request asks for contents only when the category has no subcategories, and
            // always covers positions 0 to 25.
            withContext(Dispatchers.IO) {
                //First get the main category
                val cat = vodRepository.getVodCategory(
                    category.id,
                    !category.hasSubcategories(),
                    0,
                    25
                )
                if (cat is Result2.Success) {
                    //Then check if it should contain subcategories
                    val catResp = cat.value as VodResponse
                    // Series-list categories skip the subcategory pass even when the response
                    // lists subcategories.
                    if (!category.isSeriesListCategory() && catResp.hasSubcategories()) {
                        //First get all subcategories without contents
                        for (item in catResp.subcategories) {
                            //then get subcategories with their contents
                            val result = vodRepository.getVodCategory(
                                item.id,
                                !item.isSeriesListCategory(),
                                0,
                                25
                            )
                            // Subcategories are fetched one after another, and a failed request is
                            // skipped so that item keeps its previous fields.
                            if (result is Result2.Success) {
                                //Store all the results in the provided categories
                                val subCatResponse = result.value as VodResponse
                                // These assignments change the subcategory objects held by
                                // catResp, so the parent response delivered below carries the
                                // loaded contents.
                                item.contentList = subCatResponse.contents
                                item.totalContents = subCatResponse.totalContents
                                item.subcategories = subCatResponse.subcategories
                            }
                        }
                    }
                    //Lastly deliver after loading the first category with and without subcategories
                    withContext(Dispatchers.Main) {
                        listener.onLoading(false)
                        // Only the parent category response is delivered, and the subcategory
                        // results reach the listener through it.
                        listener.onSuccess(cat)
                    }
                } else if (cat is Result2.Error) {
                    withContext(Dispatchers.Main) {
                        listener.onLoading(false)
                        listener.onError(cat)
                    }
                }
            }
        }
    }

}
