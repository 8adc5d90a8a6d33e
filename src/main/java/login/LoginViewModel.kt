/*
 * Runs each LoginRepository request in a coroutine bound to the ViewModel's lifetime and reports
 * progress to a ResultCallback. Every method follows one sequence: signal loading on the main
 * thread, call the repository on Dispatchers.IO, then return to Dispatchers.Main to deliver
 * success or error and clear loading.
 */
package login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import asynctask.Result2
import asynctask.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.perception.android.net.ApiResponse

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    fun loginOtp(otp: String, listener: ResultCallback<ApiResponse>) {
        viewModelScope.launch {
            // viewModelScope dispatches on Dispatchers.Main.immediate, so listeners can touch
            // views from this callback.
            listener.onLoading(true)

            // The repository call runs here, and the launched coroutine suspends until it returns.
            withContext(Dispatchers.IO) {
                val result = loginRepository.loginOtp(otp)

                // If the ViewModel is cleared before the request finishes, this switch is
                // cancelled and no further callback fires.
                withContext(Dispatchers.Main) {
                    if (result is Result2.Success) {
                        listener.onSuccess(result)
                        // Loading ends only after the outcome callback, so the listener handles
                        // the result while still in the loading state.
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
     * Same flow as loginOtp, passing the SSO code and redirect URL through unchanged.
     */
    fun loginSso(oauthCode: String, redirectUrl: String, listener: ResultCallback<ApiResponse>) {
        viewModelScope.launch {
            listener.onLoading(true)

            withContext(Dispatchers.IO) {
                val result = loginRepository.loginSso(oauthCode, redirectUrl)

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
     * Same flow as loginOtp, starting an OTP login for the given phone number.
     */
    fun requestOtpCode(phoneNumber: String, listener: ResultCallback<ApiResponse>) {
        viewModelScope.launch {
            listener.onLoading(true)

            withContext(Dispatchers.IO) {
                val result = loginRepository.requestOtpCode(phoneNumber)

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

}
