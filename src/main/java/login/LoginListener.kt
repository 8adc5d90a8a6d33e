/*
 * Receives loading changes, a successful API response, or an error tagged with its LoginType.
 */
package login

import asynctask.Result2
import tv.perception.android.net.ApiResponse

interface LoginListener {
    fun onLoading(loading: Boolean)
    fun onSuccess(result: Result2.Success<ApiResponse>)
    fun onError(type: LoginType, result: Result2.Error<Any>)
}
