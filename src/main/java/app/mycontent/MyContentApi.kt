/*
 * Turns My Content requests into Result2 values. Each method makes one ApiClient call and passes
 * its response through the inherited toResult. Adding EPG and VOD items both go through the
 * private addProfileContent, while categories, removal and dismissal updates call ApiClient
 * directly.
 */
package app.mycontent

import app.settings.ChannelRepository
import app.ui.favorites.ChannelType
import app.types.ProfileContentType
import asynctask.Result2
import asynctask.ResponseMapper
import tv.perception.android.model.Channel
import tv.perception.android.model.Epg
import tv.perception.android.model.vod.VodContent
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

class MyContentApi : ResponseMapper<ApiResponse>() {
    private fun addProfileContent(
        contentType: ProfileContentType,
        channelType: ChannelType?,
        contentId: Int,
        start: Long?,
        end: Long?
    ): Result2<ApiResponse> {
        return toResult(
            ApiClient.addProfileContent(
                contentType,
                channelType,
                contentId,
                start,
                end
            )
        )
    }

    /**
     * The EPG entry is not sent by an id of its own. The channel is looked up from epg.channelId,
     * and its type and id go out with the programme's start and end as the time window.
     */
    fun addEpg(epg: Epg): Result2<ApiResponse> {
        val channel: Channel = ChannelRepository.getById(epg.channelId)
        return addProfileContent(
            ProfileContentType.EPG,
            channel.type,
            channel.id,
            epg.start,
            epg.end
        )
    }

    fun addVod(vod: VodContent): Result2<ApiResponse> {
        // VOD items carry no channel or time window, so those three arguments are null.
        return addProfileContent(ProfileContentType.VOD, null, vod.id, null, null)
    }

    fun getCategories(): Result2<ApiResponse> {
        return toResult(ApiClient.getCategories(false))
    }

    fun getCategoriesForIds(ids: List<Int>): Result2<ApiResponse> {
        return toResult(ApiClient.getCategory(ids, false))
    }

    fun removeProfileContent(profileContentId: Int): Result2<ApiResponse> {
        return toResult(ApiClient.removeProfileContent(profileContentId))
    }

    fun updateProfileContent(profileContentId: Int, isDismissed: Boolean): Result2<ApiResponse> {
        return toResult(
            ApiClient.updateProfileContent(
                profileContentId, isDismissed
            )
        )
    }
}
