/*
 * Wraps an ApiResponse as Success when its errorType is 0, and as Error carrying the same response
 * otherwise.
 */
package asynctask

import tv.perception.android.net.ApiResponse

open class ResponseMapper<T : ApiResponse> {
    protected fun toError(response: T): Result2.Error<T> {
        return Result2.Error(response)
    }

    protected fun toResult(response: T): Result2<T> {
        return if (response.errorType == 0) {
            Result2.Success(response)
        } else toError(response)
    }
}
