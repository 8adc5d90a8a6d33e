/*
 * Runs the profile-selection screen's server calls. Each method launches a coroutine in the
 * supplied lifecycle scope, runs one repository call on the IO dispatcher, then switches back to
 * Main to report through a ResultCallback. A Success result goes to onSuccess and an Error result
 * goes to onError, and either is followed by onLoading(false). Adding a profile chains straight
 * into selectProfile, so that caller ends up receiving the loaded profile. ChannelSync's TV and
 * radio lists decide whether favourites are uploaded.
 */
package app.selectprofile

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import app.settings.ChannelSync
import app.util.Logger
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.ProfileAddResponse

/**
 * Work is launched in the injected LifecycleCoroutineScope, not in viewModelScope, so it is
 * cancelled when that lifecycle is destroyed.
 */
class SelectProfileViewModel internal constructor(
    private val repository: ProfileRepository,
    private val scope: LifecycleCoroutineScope
) : ViewModel() {

    /**
     * A blank name, whether empty or only whitespace such as "  ", skips the repository, logs an
     * error and only clears loading. The listener then gets neither onSuccess nor onError.
     */
    fun addProfile(
        newProfileName: String,
        subscriberPassword: String,
        listener: ResultCallback<ApiResponse>
    ) {
        scope.launch {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                if (!newProfileName.isBlank()) {
                    val result = repository.addProfile2(newProfileName, subscriberPassword)
                    withContext(Dispatchers.Main) {
                        if (result is Result2.Success) {
                            // A newly created profile is selected right away
                            val profileGuid = (result.value as ProfileAddResponse).profileGuid
                            // selectProfile launches its own coroutine and sends onLoading(true)
                            // again, so loading stays on until getProfile2 answers. The listener's
                            // onSuccess carries the profile result, not the add response.
                            selectProfile(profileGuid, listener)
                        } else if (result is Result2.Error) {
                            listener.onError(result)
                            listener.onLoading(false)
                        }
                    }
                } else {
                    Logger.logError("[SELECT_PROFILE] addProfile error: profile name is empty!")
                    withContext(Dispatchers.Main) {
                        listener.onLoading(false)
                    }
                }
            }
        }
    }

    /**
     * True when at least one TV or radio channel exists. This is the same test
     * transferExistingDataToServer uses to decide whether to upload.
     */
    fun hasChannels(): Boolean {
        val tvChannels = ChannelSync.getTvChannels()
        val radioChannels = ChannelSync.getRadioChannels()
        return tvChannels.isNotEmpty() || radioChannels.isNotEmpty()
    }

    /**
     * This method never sends onLoading(true). It only clears the flag after reporting the list or
     * the error.
     */
    fun listProfiles(listener: ResultCallback<ApiResponse>) {
        scope.launch {
            withContext(Dispatchers.IO) {
                val result = repository.listProfiles2()
                withContext(Dispatchers.Main) {
                    if (result is Result2.Success) {
                        listener.onSuccess(result)
                        listener.onLoading(false)
                    } else if (result is Result2.Error) {
                        listener.onError(result)
                        listener.onLoading(false)
                    }
                }
            }
        }
    }

    /**
     * userId is passed through to the repository unchanged, including null.
     */
    fun logout(userId: String?, listener: ResultCallback<ApiResponse>) {
        scope.launch {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val result = repository.logout2(userId)
                withContext(Dispatchers.Main) {
                    if (result is Result2.Success) {
                        listener.onSuccess(result)
                        listener.onLoading(false)
                    } else if (result is Result2.Error) {
                        listener.onError(result)
                        listener.onLoading(false)
                    }
                }
            }
        }
    }

    /**
     * Called by the screen and also by addProfile after a profile is created. In both cases the
     * listener sees the fetched profile.
     */
    fun selectProfile(profileGuid: Long, listener: ResultCallback<ApiResponse>) {
        scope.launch {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val result = repository.getProfile2(profileGuid)
                withContext(Dispatchers.Main) {
                    if (result is Result2.Success) {
                        listener.onSuccess(result)
                        listener.onLoading(false)
                    } else if (result is Result2.Error) {
                        listener.onError(result)
                        listener.onLoading(false)
                    }
                }
            }
        }
    }

    /**
     * The channel lists are read on the calling thread before launch, so the upload uses the lists
     * as they were at call time. If both lists are empty, no request is made and only
     * onLoading(false) is sent.
     */
    fun transferExistingDataToServer(listener: ResultCallback<ApiResponse>) {
        val tvChannels = ChannelSync.getTvChannels()
        val radioChannels = ChannelSync.getRadioChannels()
        val hasChannels = tvChannels.isNotEmpty() || radioChannels.isNotEmpty()
        scope.launch {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                if (hasChannels) {
                    val result = repository.setFavoriteChannels2(tvChannels, radioChannels)
                    // Here the result is checked on IO and each branch switches to Main on its
                    // own. The callback order is still the same: the outcome first, then
                    // onLoading(false).
                    if (result is Result2.Success) {
                        withContext(Dispatchers.Main) {
                            listener.onSuccess(result)
                            listener.onLoading(false)
                        }
                    } else if (result is Result2.Error) {
                        withContext(Dispatchers.Main) {
                            listener.onError(result)
                            listener.onLoading(false)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        listener.onLoading(false)
                    }
                }
            }
        }
    }
}
