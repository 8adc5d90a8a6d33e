/*
 * Sends device requests to a DeviceRepository (authorize, list, deauthorize or log out, rename)
 * from a lifecycle-bound coroutine scope and reports each outcome to a ResultCallback. Each
 * request follows the same path: launch once the lifecycle is started, signal loading true, call
 * the repository on IO, then switch to Main to deliver success or error and signal loading false.
 * authorizeDevice, reloadDevices and deauthorizeDevice take their listener as a parameter, while
 * loadDevices and renameDevice report to the one given to the constructor.
 */
package app.devices

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.perception.android.model.devices.AuthenticationType
import tv.perception.android.net.ApiResponse

/**
 * The constructor listener is the default callback, used only by loadDevices and renameDevice.
 */
class DevicesViewModel(
    private val listener: ResultCallback<ApiResponse>,
    private val devicesRepository: DeviceRepository,
    private val lifecycleCoroutineScope: LifecycleCoroutineScope
) : ViewModel() {
    /* ----------- Authentication ----------- */

    fun authorizeDevice(
        authenticationToken: String,
        listener: ResultCallback<ApiResponse>,
    ) {
        // launchWhenStarted suspends this block while the lifecycle is below STARTED, so a call
        // made earlier waits until start, and the job is cancelled when the lifecycle is
        // destroyed.
        lifecycleCoroutineScope.launchWhenStarted {
            listener.onLoading(true)
            // Repository call runs on IO, the listener is notified on Main
            withContext(Dispatchers.IO) {
                val result =
                    devicesRepository.authorizeDevice(authenticationToken)
                withContext(Dispatchers.Main) {
                    when (result) {
                        is Result2.Success -> {
                            // The result is delivered before loading is cleared, and both branches
                            // clear it, so the loading indicator ends after every success or
                            // error.
                            listener.onSuccess(result = result)
                            listener.onLoading(false)
                        }

                        is Result2.Error -> {
                            listener.onError(result = result)
                            listener.onLoading(false)
                        }
                    }
                }
            }
        }
    }



    /* ----------- Devices management ----------- */
    fun loadDevices() {
        // Same request as reloadDevices, bound to the constructor listener.
        reloadDevices(listener)
    }

    /**
     * Taking its own listener lets a caller send the list result somewhere other than the default
     * callback.
     */
    fun reloadDevices(listener: ResultCallback<ApiResponse>) {
        lifecycleCoroutineScope.launchWhenStarted {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
                val result =
                    devicesRepository.listDevices()
                withContext(Dispatchers.Main) {

                    when (result) {
                        is Result2.Success -> {
                            listener.onSuccess(result = result)
                            listener.onLoading(false)
                        }

                        is Result2.Error -> {
                            listener.onError(result = result)
                            listener.onLoading(false)
                        }

                    }
                }
            }
        }
    }

    fun deauthorizeDevice(
        id: Int,
        authType: AuthenticationType,
        listener: ResultCallback<ApiResponse>
    ) {
        lifecycleCoroutineScope.launchWhenStarted {
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
            // Only two types start a request: AUTHORISED deauthorizes the device, LOGIN logs it
            // out, and any other type yields null without touching the repository.
            val result = if (authType == AuthenticationType.AUTHORISED)
                devicesRepository.deauthorizeDevice(id)
            else if (authType == AuthenticationType.LOGIN)
                devicesRepository.logoutDevice(id)
            else null

                withContext(Dispatchers.Main) {
                    when (result) {
                        is Result2.Success -> {
                            listener.onSuccess(result = result)
                            listener.onLoading(false)
                        }

                        is Result2.Error -> {
                            listener.onError(result = result)
                            listener.onLoading(false)
                        }

                        // For any other auth type only the loading flag is cleared; neither
                        // onSuccess nor onError fires, so the listener gets no result.
                        null -> {
                            listener.onLoading(false)
                        }
                    }
                }
            }
        }
    }

    fun renameDevice(
        id: Int,
        newName: String
    ) {
        lifecycleCoroutineScope.launchWhenStarted {
            // Unlike deauthorizeDevice, the rename result goes to the constructor listener.
            listener.onLoading(true)
            withContext(Dispatchers.IO) {
            val result =
                devicesRepository.renameDevice(id, newName)

                withContext(Dispatchers.Main) {
                    when (result) {
                        is Result2.Success -> {
                            listener.onSuccess(result = result)
                            listener.onLoading(false)
                        }

                        is Result2.Error -> {
                            listener.onError(result = result)
                            listener.onLoading(false)
                        }
                    }
                }
            }
        }
    }
}
