/*
 * Each method makes one ApiClient call for categories, playback positions or VOD content and
 * passes the typed response to the inherited toResult, so callers always receive a Result2 of
 * ApiResponse. The class holds no state of its own.
 */
package app.requests

import asynctask.Result2
import asynctask.ResponseMapper
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.ContentCategoryResponse
import tv.perception.android.net.PlayPositionsResponse
import tv.perception.android.net.VodResponse

class ContentRequests : ResponseMapper<ApiResponse>()
{
    /**
     * Retrieves the contents of a category with a given id with optional restrictions.
     *
     */
    fun getCategory2(categoryId: Int, from: Int?, to: Int?, isUseContentRestriction: Boolean): Result2<ApiResponse>
    {
        // Null from and to values are forwarded to ApiClient as they are.
        val response: ContentCategoryResponse = ApiClient.getCategory(categoryId, from, to, isUseContentRestriction)
        return toResult(response)
    }

    /**
     * Retrieves the contents of the categories with the given ids with optional restrictions.
     *
     */
    fun getCategories(categoryIds: List<Int>, from: Int?, to: Int?, isUseContentRestriction: Boolean): Result2<ApiResponse>
    {
        // Calls the same ApiClient.getCategory name as getCategory2, with a list of ids selecting
        // the other overload.
        val response: ContentCategoryResponse = ApiClient.getCategory(categoryIds, from, to, isUseContentRestriction)
        return toResult(response)
    }

    fun getPlaybackPositions(unixTimestamp: Long): Result2<ApiResponse>
    {
        // The timestamp is forwarded unchanged; its meaning is left to ApiClient.
        val response: PlayPositionsResponse = ApiClient.listPlaybackPositions(unixTimestamp)
        return toResult(response)
    }

    fun getPurchasedVod(): Result2<ApiResponse>
    {
        val response: VodResponse = ApiClient.getPurchasedVodContent()
        return toResult(response)
    }

    fun getVodCategory(categoryId: String?, withCategoryContents: Boolean, from: Int?, to: Int?): Result2<ApiResponse>
    {
        // A null categoryId is forwarded to ApiClient as it is.
        val response: VodResponse = ApiClient.getVodCategory(categoryId, withCategoryContents, from, to)
        return toResult(response)
    }

    fun getVodContents(contentIds: HashSet<Int>): Result2<ApiResponse>
    {
        // Taking a HashSet means duplicate ids never reach the call.
        val response: VodResponse = ApiClient.getVodContent(contentIds)
        return toResult(response)
    }
}
