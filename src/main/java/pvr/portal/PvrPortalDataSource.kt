package pvr.portal

import asynctask.Result2
import asynctask.ResponseMapper
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse
import app.util.ViewUtils

/**
 * Responsible for fetching PVR content from the API client.
 */
class PvrPortalDataSource : ResponseMapper<ApiResponse>() {

    /**
     * Every fetch hands the raw API response to toResult, inherited from ResponseMapper, to get a
     * Result2.
     */
    fun fetchInformation(): Result2<ApiResponse> {
        val apiResponse = ApiClient.getPvrInformation()
        return toResult(apiResponse)
    }

    fun fetchRootAlbums(): Result2<ApiResponse> {
        // A null parent id is what marks the request as the root album list.
        return fetchAlbums(null)
    }

    fun fetchAlbums(parentAlbumId: String?): Result2<ApiResponse> {
        val apiResponse = ApiClient.listAlbums(parentAlbumId)
        return toResult(apiResponse)
    }

    fun fetchRecentRecordings(): Result2<ApiResponse> {
        // The maximum content image width and height, in pixels, are sent with the request.
        val apiResponse = ApiClient.listRecentRecordings(
            ViewUtils.getDimensionPixelSize(R.dimen.content_image_max_width),
            ViewUtils.getDimensionPixelSize(R.dimen.content_image_max_height)
        )
        return toResult(apiResponse)
    }

    fun fetchRecordings(albumId: String, ownerProfileGuid: String): Result2<ApiResponse> {
        val apiResponse = ApiClient.listRecordings(
            albumId,
            ownerProfileGuid,
            ViewUtils.getDimensionPixelSize(R.dimen.content_image_max_width),
            ViewUtils.getDimensionPixelSize(R.dimen.content_image_max_height)
        )
        return toResult(apiResponse)
    }

    fun fetchSchedules(): Result2<ApiResponse> {
        val apiResponse = ApiClient.listSchedules()
        return toResult(apiResponse)
    }
}
