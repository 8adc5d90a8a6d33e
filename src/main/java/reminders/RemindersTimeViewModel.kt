/*
 * Runs the save of a default reminder time. It launches in the supplied lifecycle scope, calls the
 * repository on the IO dispatcher, and on success writes the time into the session profile before
 * notifying the listener.
 */
package reminders

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import app.settings.UserSession
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.model.Profile
import tv.perception.android.net.ApiResponse

class RemindersTimeViewModel(
    private val remindersTimeRepository: RemindersTimeRepository,
    private val lifecycleCoroutineScope: LifecycleCoroutineScope
) : ViewModel() {
    fun setDefaultReminderTime(
        time: Long,
        listener: ResultCallback<ApiResponse>
    ) {
        lifecycleCoroutineScope.launch {
            // This runs on lifecycleScope's main-thread dispatcher, before the switch to IO.
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                // The request blocks, so it runs inside the IO context.
                val result: Result2<ApiResponse> = remindersTimeRepository.setDefaultReminderTime(time)
                if (result is Result2.Success) {
                    val profile: Profile? = UserSession.getProfile()
                    if (profile != null) {
                        profile.setDefaultReminderTime(time)
                    }
                    // The outcome callbacks and onLoading(false) all run on the IO thread;
                    // listeners must post any view work to the main thread.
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
