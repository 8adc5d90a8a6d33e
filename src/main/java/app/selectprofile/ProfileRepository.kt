/*
 * Calls ApiClient profile endpoints and maps each ApiResponse to Result2.Success when errorType is
 * 0, or to toError's result otherwise. The favorites call merges locally flagged favorites into
 * the caller's id lists. It uploads TV favorites before radio ones, marks the uploaded channels
 * favorite locally and syncs them. A failed TV upload returns before radio is tried.
 */
package app.selectprofile

import asynctask.ResponseMapper
import asynctask.Result2
import app.settings.ChannelRepository
import app.settings.ChannelSync
import app.settings.RadioChannelStore
import app.ui.favorites.ChannelType
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

class ProfileRepository : ResponseMapper<ApiResponse>() {

    /**
     * errorType 0 is the only value treated as success here; any other value, including negative
     * codes, goes through toError.
     */
    fun addProfile2(newProfileName: String, subscriberPassword: String): Result2<ApiResponse> {
        val response = ApiClient.addProfile(newProfileName, subscriberPassword)
        return if (response.errorType == 0) Result2.Success(response) else toError(response)
    }

    fun getProfile2(profileGuid: Long): Result2<ApiResponse> {
        val response = ApiClient.getProfile(profileGuid)
        return if (response.errorType == 0) Result2.Success(response) else toError(response)
    }

    fun listProfiles2(): Result2<ApiResponse> {
        val response = ApiClient.listProfiles()
        return if (response.errorType == 0) Result2.Success(response) else toError(response)
    }

    fun logout2(session: String?): Result2<ApiResponse> {
        val response = ApiClient.logout(session)
        return if (response.errorType == 0) Result2.Success(response) else toError(response)
    }

    /**
     * Both argument lists are mutated: ids of channels already marked favorite are appended before
     * upload. An empty list skips that channel type entirely, so with both lists empty no request
     * is made and the result is Success wrapping a fresh ApiResponse().
     */
    fun setFavoriteChannels2(favoriteTvChannelsToMove: ArrayList<Int>, favoriteRadioChannelsToMove: ArrayList<Int>): Result2<ApiResponse> {
        // move local tv favorites to server
        var response = ApiResponse()
        if (favoriteTvChannelsToMove.isNotEmpty()) {
            val tvChannelCount = ChannelRepository.getTvChannelCount()
            for (i in 0 until tvChannelCount) {
                val ch = ChannelRepository.tvChannelAt(i)
                // Only ids added from the local store are checked against the list; duplicates
                // already in the caller's list stay as they are.
                if (ch.isFavorite && !favoriteTvChannelsToMove.contains(ch.id)) {
                    favoriteTvChannelsToMove.add(ch.id)
                }
            }
            response = ApiClient.setFavoriteChannels(ChannelType.TV, favoriteTvChannelsToMove)
            if (response.errorType == 0) {
                for (tvId in favoriteTvChannelsToMove) {
                    // Every uploaded id, including those the caller passed in, is flagged locally
                    // before the TV sync runs.
                    ChannelRepository.findTvChannel(tvId).isFavorite = true
                }
                ChannelSync.syncTvFavorites()
            } else {
                // Returning here leaves radio favorites unsent, even when their list is non-empty.
                return toError(response)
            }
        }

        // move local radio favorites to server
        if (favoriteRadioChannelsToMove.isNotEmpty()) {
            // This pass matches the TV one: merge local favorites, upload, flag locally, then
            // sync.
            val radioChannelCount = RadioChannelStore.getRadioChannelCount()
            for (i in 0 until radioChannelCount) {
                val ch = RadioChannelStore.radioChannelAt(i)
                if (ch.isFavorite && !favoriteRadioChannelsToMove.contains(ch.id)) {
                    favoriteRadioChannelsToMove.add(ch.id)
                }
            }
            response = ApiClient.setFavoriteChannels(ChannelType.RADIO, favoriteRadioChannelsToMove)
            if (response.errorType == 0) {
                for (radioId in favoriteRadioChannelsToMove) {
                    RadioChannelStore.findRadioChannel(radioId).isFavorite = true
                }
                ChannelSync.syncRadioFavorites()
            } else {
                return toError(response)
            }
        }
        // Carries the radio response when radio ran, otherwise the TV response.
        return Result2.Success(response)
    }
}
