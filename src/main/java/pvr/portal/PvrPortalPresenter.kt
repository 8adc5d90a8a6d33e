package pvr.portal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.settings.UserSession
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.App
import tv.perception.android.model.PvrRecording
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.PvrAlbumsResponse
import tv.perception.android.net.PvrRecordingsResponse

/**
 * Loads the PVR portal: the quota first, then the schedules, the recent recordings and the root
 * albums, and hands the albums response (or the first error) to the view. The quota and schedules
 * are kept by their responses (ClientInfo, UserSession); the albums are put into UserSession and the
 * recent recordings into recentRecordings here.
 */
class PvrPortalPresenter(
    private val view: ResultCallback<ApiResponse>,
    private val dataSource: PvrPortalDataSource,
    private val scope: CoroutineScope
) {

    private var loadJob: Job? = null
    private var loaded = false

    /** The recent recordings of the last load, read by the view's onSuccess. */
    var recentRecordings: List<PvrRecording> = ArrayList()
        private set

    /** A saved or deleted schedule ("update_pvr" local broadcast) reloads the portal. */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load()
        }
    }

    /**
     * Starts a new load; a load still running is cancelled first.
     */
    fun load() {
        loadJob?.cancel()
        loadJob = scope.launch {
            view.onLoading(true)
            val result = withContext(Dispatchers.IO) { fetchAll() }
            if (result is Result2.Success) {
                loaded = true
                view.onSuccess(result)
            } else if (result is Result2.Error) {
                view.onError(result)
            }
            view.onLoading(false)
        }
    }

    private fun fetchAll(): Result2<ApiResponse> {
        val information = dataSource.fetchInformation()
        if (information is Result2.Error) {
            return information
        }
        val schedules = dataSource.fetchSchedules()
        if (schedules is Result2.Error) {
            return schedules
        }
        val recent = dataSource.fetchRecentRecordings()
        if (recent is Result2.Error) {
            return recent
        }
        recentRecordings = ((recent as Result2.Success).value as PvrRecordingsResponse).getRecordings() ?: ArrayList()
        val albums = dataSource.fetchRootAlbums()
        if (albums is Result2.Success) {
            UserSession.setAlbums((albums.value as PvrAlbumsResponse).getAlbums())
        }
        return albums
    }

    /**
     * The portal is shown again: loads only if no load has succeeded yet and none is running.
     */
    fun onHomeShown() {
        if (!loaded && loadJob?.isActive != true) {
            load()
        }
    }

    fun start() {
        LocalBroadcastManager.getInstance(App.getAppContext())
            .registerReceiver(updateReceiver, IntentFilter("update_pvr"))
    }

    fun stop() {
        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(updateReceiver)
        loadJob?.cancel()
    }
}
