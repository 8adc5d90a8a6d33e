/*
 * Receiver for a request's loading state and for its Success or Error outcome.
 */
package asynctask

interface ResultCallback<T> {
    fun onLoading(loading: Boolean)
    fun onSuccess(result: Result2.Success<T>)
    fun onError(result: Result2.Error<T>)
}
