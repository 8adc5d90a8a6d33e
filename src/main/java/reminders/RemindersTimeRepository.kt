/*
 * Sends the chosen offset in milliseconds to ApiClient synchronously and wraps the reply as
 * Success or Error through toResult.
 */
package reminders

import asynctask.Result2
import asynctask.ResponseMapper
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

class RemindersTimeRepository : ResponseMapper<ApiResponse>() {
    fun setDefaultReminderTime(time: Long): Result2<ApiResponse> {
        val response: ApiResponse = ApiClient.setDefaultReminderTime(time)
        return toResult(response)
    }
}
