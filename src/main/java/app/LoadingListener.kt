/*
 * Host callback; BaseFragment keeps a host implementing it as loadingListener.
 */
package app

interface LoadingListener {
    fun onLoading(isLoading: Boolean)
}
