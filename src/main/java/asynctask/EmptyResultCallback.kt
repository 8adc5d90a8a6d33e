/*
 * ResultCallback whose loading and error handlers do nothing, so subclasses implement only
 * onSuccess.
 */
package asynctask

abstract class EmptyResultCallback<T> : ResultCallback<T> {
    override fun onLoading(loading: Boolean) {}
    override fun onError(result: Result2.Error<T>) {}
}
